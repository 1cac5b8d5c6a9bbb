/*
 * Both public methods feed send, which puts the action under "GET" and the event's fields under
 * "POST". The single instance keeps no state, so every call just adds one request to the buffer.
 */
package games.my.mrgs.tracker;

import java.util.Map;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;

/**
 * Sends the app's ad events to the SDK's server through the transfer manager's sending buffer.
 */
public final class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    private Tracker() {
    }

    public static Tracker getInstance() {
        return INSTANCE;
    }

    /**
     * Revenue always goes out with action "adRevenue" and the fixed event name "ad_revenue"; ad
     * events keep the caller's name under action "adEvent".
     */
    public void trackAdRevenue(String source, String medium, String currency, double revenue, Map<String, ?> params) {
        send("adRevenue", "ad_revenue", source, medium, currency, revenue, params);
    }

    public void trackAdEvent(String name, String source, String medium, String currency, double value, Map<String, ?> params) {
        send("adEvent", name, source, medium, currency, value, params);
    }

    private void send(String action, String name, String source, String medium, String currency, double value, Map<String, ?> params) {
        MRGSMap post = new MRGSMap();
        post.put("name", name);
        post.put("source", source);
        post.put("medium", medium);
        post.put("currency", currency);
        post.put("value", value);
        MRGSMap eventParams = new MRGSMap();
        eventParams.putAll(params);
        // The caller's params sit in their own nested map, so a param named "value" or "name"
        // can't replace the event's top-level fields.
        post.put("params", eventParams);

        MRGSMap request = new MRGSMap("GET", new MRGSMap("action", action));
        request.put("POST", post);
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
