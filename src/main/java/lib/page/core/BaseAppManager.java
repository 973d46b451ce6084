/*
 * Keeps the foreground Activity in one static weak reference, so readers get null instead of
 * holding a finished Activity alive.
 */
package lib.page.core;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Base of the app's manager: knows the Activity in the foreground (fed by BaseApplication2).
 */
public class BaseAppManager {
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    static void clearCurrentActivity(Activity activity) {
        // Clears only when the leaving Activity is the stored one, so a late pause of an older
        // Activity leaves a newer one in place.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
