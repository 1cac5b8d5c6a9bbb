/*
 * Holds one byte helper that XORs data against a repeating key.
 */
package games.my.mrgs;

public final class MRGS {
    private MRGS() {
    }

    /**
     * XORs the data with the key, repeated over its length; the same call with the same key
     * restores the data.
     */
    public static byte[] encode(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The index i % key.length wraps around the key, so with a 3-byte key, data[3] is
            // XORed with key[0] again.
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }
}
