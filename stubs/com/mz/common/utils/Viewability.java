// Stand-in for the Mezzo SDK's (com.mz.common) viewability tracker: checks the view every 100 ms
// and reports an impression once at least half of it has been on screen for the check time
// (seconds) without a break.
package com.mz.common.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Viewability {
    public interface ViewAbleListener {
        void visible(int count);

        void impression();

        void hide();
    }

    private static final int STEP_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewAbleListener listener;
    private View view;
    private int checkTimeSec = 1;
    private int count;
    private final Runnable check = new Runnable() {
        public void run() {
            if (view == null) return;
            Rect r = new Rect();
            boolean half = view.isShown() && view.getGlobalVisibleRect(r)
                    && 2L * r.width() * r.height() >= (long) view.getWidth() * view.getHeight();
            if (half) {
                count++;
                if (listener != null) listener.visible(count);
                if (count * STEP_MS >= checkTimeSec * 1000) {
                    if (listener != null) listener.impression();
                    return;
                }
            } else {
                count = 0;
                if (listener != null) listener.hide();
            }
            handler.postDelayed(this, STEP_MS);
        }
    };

    public Viewability(Context context) {
    }

    public void setViewAbleListener(ViewAbleListener listener) {
        this.listener = listener;
    }

    public void setImpressionCheckTime(int seconds) {
        checkTimeSec = seconds;
    }

    /** Load time of the ad's page; the stand-in does not adjust for it. */
    public void setViewLoadingTime(long millis) {
    }

    public void request(View view) {
        this.view = view;
        getViewPercentCheck();
    }

    /** Starts the check again from zero on the last requested view. */
    public void getViewPercentCheck() {
        handler.removeCallbacks(check);
        count = 0;
        handler.post(check);
    }

    public void destroy() {
        handler.removeCallbacks(check);
        view = null;
    }
}
