/*
 * Lists the three store platforms the SDK tells apart.
 */
package games.my.mrgs;

/**
 * The store platform the app runs on.
 */
public enum MRGSPlatform {
    ANDROID,
    SAMSUNG,
    AMAZON
}
