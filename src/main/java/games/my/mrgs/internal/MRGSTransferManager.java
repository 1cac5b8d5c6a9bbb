/*
 * Queues outgoing request maps in a static list guarded by the list's own monitor, so code on any
 * thread can add while the sender drains the queue.
 */
package games.my.mrgs.internal;

import java.util.ArrayList;
import java.util.List;

import games.my.mrgs.MRGSMap;

/**
 * The queue of requests for the SDK's server. Each request is a map with a "GET" and a "POST"
 * part; the sender takes them in the order they were queued.
 */
public final class MRGSTransferManager {
    private static final List<MRGSMap> sendingBuffer = new ArrayList<>();

    private MRGSTransferManager() {
    }

    public static void addToSendingBuffer(MRGSMap request) {
        synchronized (sendingBuffer) {
            sendingBuffer.add(request);
        }
    }

    /**
     * Removes and returns every queued request.
     */
    public static List<MRGSMap> takeSendingBuffer() {
        synchronized (sendingBuffer) {
            // Copying and clearing under one lock gives each request to exactly one caller; a
            // request added in the meantime waits for the next call, and an empty queue gives an
            // empty list.
            List<MRGSMap> requests = new ArrayList<>(sendingBuffer);
            sendingBuffer.clear();
            return requests;
        }
    }
}
