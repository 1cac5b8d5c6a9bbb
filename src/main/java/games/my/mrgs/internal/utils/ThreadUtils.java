/*
 * Provides one shared single-thread executor, so background tasks run one at a time in the order
 * given and never overlap.
 */
package games.my.mrgs.internal.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    private ThreadUtils() {
    }

    /**
     * Runs the task on the SDK's background thread, after the tasks given before it.
     */
    public static void invokeInBackground(Runnable task) {
        background.execute(task);
    }
}
