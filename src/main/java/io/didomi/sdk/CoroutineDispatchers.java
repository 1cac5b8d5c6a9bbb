/*
 * Exposes one shared IO dispatcher for background coroutines.
 */
package io.didomi.sdk;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class CoroutineDispatchers {
    private CoroutineDispatchers() {
    }

    /**
     * Holds the dispatcher that the SDK's background work runs on.
     */
    public static final class DispatcherHolder {
        /**
         * As a static field of a nested holder, it is set when DispatcherHolder is first used, and
         * every getDispatcher call returns this same instance.
         */
        private static final CoroutineDispatcher dispatcher = Dispatchers.getIO();

        private DispatcherHolder() {
        }

        public static CoroutineDispatcher getDispatcher() {
            return dispatcher;
        }
    }
}
