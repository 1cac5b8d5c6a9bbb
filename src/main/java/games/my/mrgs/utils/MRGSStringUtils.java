/*
 * Rewrites link hosts in text for a custom host.
 */
package games.my.mrgs.utils;

public final class MRGSStringUtils {
    private static final String DEFAULT_HOST = "sdk-portal.example";

    private MRGSStringUtils() {
    }

    /**
     * Swaps the default host of the text's links for the given one, e.g.
     * "https://sdk-portal.example/pub/terms.php" becomes "https://my.host/pub/terms.php".
     */
    public static String replaceDefaultUrls(String text, String host) {
        // The match includes "://", so the host is swapped only where it follows a scheme, and
        // every such occurrence changes.
        return text.replace("://" + DEFAULT_HOST, "://" + host);
    }
}
