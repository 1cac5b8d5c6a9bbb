/*
 * Supplies the coroutine dispatcher held by CoroutineDispatchers.DispatcherHolder as a Dagger
 * provider, through one shared factory instance whose get call and static method both return that
 * dispatcher after a non-null check.
 */
package io.didomi.sdk;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DispatcherFactory implements Provider<CoroutineDispatcher> {
    /**
     * The holder class is loaded on the first getInstance call, so the JVM creates the factory
     * then, and only once.
     */
    private static final class InstanceHolder {
        static final DispatcherFactory INSTANCE = new DispatcherFactory();
    }

    public static DispatcherFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static CoroutineDispatcher provideDispatcher() {
        // Throws instead of returning if the holder yields null.
        return Preconditions.checkNotNullFromProvides(CoroutineDispatchers.DispatcherHolder.getDispatcher());
    }

    @Override
    public CoroutineDispatcher get() {
        return provideDispatcher();
    }
}
