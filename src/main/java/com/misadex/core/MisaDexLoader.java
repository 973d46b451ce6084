/*
 * Wires a fresh controller and container to two main-looper handlers on each loadBanner call.
 * events reduces the container's and controller's notices to at most one success or one failure
 * for the app. forwardHandler turns the schedule reply into AdEntry objects and then starts the
 * controller's RefreshThread. init must come before loadBanner, which uses the activity and the
 * configured store.
 */
package com.misadex.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point of the misadex SDK for one banner slot (key). loadBanner builds a controller and its
 * container, fetches the slot's schedule and starts the refresh thread. The app handler gets
 * what=1 with the container once the first ad is shown, what=-1 once if the schedule or the first
 * ad fails (the controller then stops), and what=2 on each click. Must be called on the main
 * thread.
 */
public class MisaDexLoader {
    private final String key;
    private Activity activity;
    private AdFixedController controller;
    /**
     * loaded and failed are reset by each loadBanner and make the first outcome final: no failure
     * is reported after a success, and no success after a failure.
     */
    private boolean loaded;
    private boolean failed;

    public MisaDexLoader(String key) {
        this.key = key;
    }

    public void init(Activity activity) {
        this.activity = activity;
        AdConfigStore.getInstance().init(activity.getApplicationContext());
    }

    public void loadBanner(int width, int height, final Handler appHandler) {
        // Together with the c != controller checks below, this keeps messages of an earlier banner
        // from reaching the app.
        if (controller != null) {
            controller.stop();
            controller.detach(activity);
        }
        final AdFixedController c = new AdFixedController();
        final AdContainer container = new AdContainer(activity);
        controller = c;
        loaded = false;
        failed = false;
        c.misadexKey = key;
        c.adContainer = container;
        c.width = width;
        c.height = height;

        final Handler events = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // Messages from a controller that a later loadBanner replaced are dropped.
                if (c != controller) return;
                switch (msg.what) {
                    case 1:
                        // The controller's own success notice carries the platform name; only
                        // the container's carries the view.
                        if (msg.obj == container && !failed) {
                            loaded = true;
                            appHandler.sendMessage(Message.obtain(appHandler, 1, container));
                        }
                        break;
                    case -1:
                    case -2:
                        // Both -1 and -2 count as failure, but only before the first success.
                        // Failures after that are left to the controller.
                        if (!loaded && !failed) {
                            failed = true;
                            c.stop();
                            c.detach(activity);
                            appHandler.sendEmptyMessage(-1);
                        }
                        break;
                    case 2:
                        appHandler.sendEmptyMessage(2);
                        break;
                }
            }
        };
        container.loadedHandler = events;
        c.listenerHandler = events;
        c.forwardHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (c != controller) return;
                if (msg.what == 1) {
                    JSONArray platforms = ((JSONObject) msg.obj).optJSONArray("platforms");
                    for (int i = 0; platforms != null && i < platforms.length(); i++) {
                        JSONObject p = platforms.optJSONObject(i);
                        // A missing key or delay gives "" or 0 through optString and optInt.
                        c.adEntries.add(c.new AdEntry(p.optString("key"), p.optInt("delay")));
                    }
                    c.refreshThread = c.new RefreshThread();
                    c.refreshThread.start();
                } else {
                    // Any other what from the schedule step, such as 3, is reported to the app as
                    // a failure through events.
                    events.sendEmptyMessage(-1);
                }
            }
        };
        c.initialize(activity);
    }
}
