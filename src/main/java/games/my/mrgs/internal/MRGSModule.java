/*
 * The contract MRGServiceImpl.start relies on: a module needs an accessible no-argument
 * constructor, and init then receives the service, the params and two maps.
 */
package games.my.mrgs.internal;

import java.util.Map;

import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

/**
 * A part of the SDK that the start creates and initializes.
 */
public interface MRGSModule {
    String getBuild();

    String getName();

    String getVersion();

    String getVersionString();

    boolean init(MRGService service, MRGServiceParams params, Map<?, ?> extras, Map<?, ?> metadata);
}
