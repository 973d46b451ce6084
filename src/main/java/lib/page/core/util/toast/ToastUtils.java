/*
 * Builds a toast from a string resource and posts it to the main looper using the stored app
 * context, so show may be called from background threads.
 */
package lib.page.core.util.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import lib.page.core.BaseApplication2;

/**
 * Shows a toast from any thread; it is posted to the main looper.
 */
public class ToastUtils {
    public static void show(final int resId, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication2.getAppContext(), resId, duration).show();
            }
        });
    }
}
