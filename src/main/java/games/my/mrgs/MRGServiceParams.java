package games.my.mrgs;

/**
 * The parameters of the SDK's start, handed to each module.
 */
public class MRGServiceParams {
}
