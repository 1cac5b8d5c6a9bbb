/*
 * Runs the SDK service as one eagerly created singleton. start stores the application context,
 * registers an activity counter on the Application, marks the SDK initialized, and then creates
 * each listed module by reflection and initializes it. isAppActive reads that counter, so it
 * reports false until start has run.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

public final class MRGServiceImpl extends MRGService {
    private static final MRGServiceImpl INSTANCE = new MRGServiceImpl();

    private volatile ActivityCounter activityCounter;
    private volatile boolean initialized;

    private MRGServiceImpl() {
    }

    public static MRGServiceImpl getInstance() {
        return INSTANCE;
    }

    public static void setAppContext(Context context) {
        // Stores the application context rather than the caller's, so the static field does not
        // hold on to any one activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Starts the SDK: sets the app context, tracks whether an activity of the app is started,
     * marks the SDK initialized and starts each module of MRGSModules that the app holds.
     */
    public static void start(Context context, MRGServiceParams params) {
        setAppContext(context);
        INSTANCE.activityCounter = new ActivityCounter();
        ((Application) appContext).registerActivityLifecycleCallbacks(INSTANCE.activityCounter);
        // Set before the modules start, so a module's init already sees isInitialized as true.
        INSTANCE.initialized = true;
        for (MRGSModules entry : MRGSModules.values()) {
            MRGSModule module;
            try {
                module = (MRGSModule) Class.forName(entry.getClassName()).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                continue;
            } catch (ReflectiveOperationException e) {
                MRGSLog.error("MRGService couldn't create module " + entry.getModuleName() + ", cause: ", e);
                continue;
            }
            // Modules get empty extras and metadata maps; the boolean init returns is not checked,
            // so the start message is logged either way.
            module.init(INSTANCE, params, Collections.emptyMap(), Collections.emptyMap());
            MRGSLog.d("MRGService module started: " + module.getName() + " " + module.getVersionString());
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isAppActive() {
        // Reads the volatile field once, so the null check and the count use the same counter.
        ActivityCounter counter = activityCounter;
        // E.g. one activity started then stopped gives 0, so false; two started and one stopped
        // gives 1, so true.
        return counter != null && counter.started > 0;
    }

    /**
     * Counts the app's started activities; the callbacks come on the main thread.
     */
    private static final class ActivityCounter implements Application.ActivityLifecycleCallbacks {
        private volatile int started;

        @Override
        public void onActivityStarted(Activity activity) {
            // Per the class comment these callbacks come only on the main thread; volatile makes
            // the count visible to readers on other threads.
            started++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
