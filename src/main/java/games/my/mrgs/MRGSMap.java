/*
 * A HashMap with keys and values of any type, plus a constructor that starts it with one entry.
 */
package games.my.mrgs;

import java.util.HashMap;

/**
 * The map that requests to the SDK's server are built from.
 */
public class MRGSMap extends HashMap<Object, Object> {
    public MRGSMap() {
        super();
    }

    public MRGSMap(Object key, Object value) {
        super();
        put(key, value);
    }
}
