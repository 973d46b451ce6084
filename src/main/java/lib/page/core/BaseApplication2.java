/*
 * Stores the application context in a static field during onCreate and registers lifecycle
 * callbacks that report resumed, paused and destroyed activities to BaseAppManager. Until onCreate
 * has run, getAppContext returns null. Only resume writes the current activity, and the other
 * callbacks are left empty.
 */
package lib.page.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Holds the application context for code that has no Context of its own, and tells
 * BaseAppManager which Activity is in the foreground.
 */
public class BaseApplication2 extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                BaseAppManager.setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pause and destroy both go through the identity check in clearCurrentActivity, so
                // they clear the entry only when this very activity is stored.
                BaseAppManager.clearCurrentActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {
                BaseAppManager.clearCurrentActivity(activity);
            }
        });
    }
}
