/*
 * Exposes the shared app context and the single service, which getInstance takes from
 * MRGServiceImpl; the context stays null until that implementation sets it.
 */
package games.my.mrgs;

import android.content.Context;

import games.my.mrgs.internal.MRGServiceImpl;

/**
 * The SDK's service: its app context and its state.
 */
public abstract class MRGService {
    protected static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static MRGService getInstance() {
        return MRGServiceImpl.getInstance();
    }

    public abstract boolean isInitialized();

    /**
     * True while an activity of the app is started.
     */
    public abstract boolean isAppActive();
}
