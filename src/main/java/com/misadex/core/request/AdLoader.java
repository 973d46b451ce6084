/*
 * Holds the slot key and request flags set through setters. Each request call becomes one GET
 * carrying width, height, type, running state and the auto-refresh flag. The result reaches the
 * listener once, on the main thread.
 */
package com.misadex.core.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.misadex.core.config.MisadexConfig;
import com.misadex.core.util.HttpRequest;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests one banner ad of a slot from the misadex server on a worker thread. The listener is
 * called on the main thread: result 0 gives the "ad" object, any other result its code, and a
 * failed call -1.
 */
public class AdLoader {
    private final Context context;
    private AdLoadListener listener;
    private String key;
    private int runningState = 0;
    private boolean autoRefresh = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdLoader(Context context) {
        this.context = context;
    }

    public void setRunningState(int runningState) {
        this.runningState = runningState;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void requestBanner() {
        // The default banner is 320 x 50 as type 1; requestLargeBanner sends 300 x 250 as type 3.
        request(320, 50, 1);
    }

    public void requestBanner(int width, int height) {
        request(width, height, 1);
    }

    public void requestLargeBanner() {
        request(300, 250, 3);
    }

    private void request(int width, int height, int type) {
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("key", key);
        params.put("w", String.valueOf(width));
        params.put("h", String.valueOf(height));
        params.put("type", String.valueOf(type));
        // The running state goes out as its number, and auto as "1" or "0".
        params.put("running", String.valueOf(runningState));
        params.put("auto", autoRefresh ? "1" : "0");
        // Captured now, so a listener set during the call does not receive this result.
        final AdLoadListener target = listener;
        new Thread(new Runnable() {
            public void run() {
                int code;
                JSONObject ad = null;
                try {
                    // This runs on the worker, so HttpRequest returns the body instead of null.
                    String body = new HttpRequest().request(MisadexConfig.getServerUrl() + "/misadex/banner", params, HttpRequest.HttpMethod.GET);
                    JSONObject reply = new JSONObject(body);
                    code = reply.optInt("result", -1);
                    // A result of 0 without an "ad" object throws here and is reported as -1.
                    if (code == 0) ad = reply.getJSONObject("ad");
                } catch (Exception e) {
                    code = -1;
                }
                final int result = code;
                final JSONObject currentAd = ad;
                mainHandler.post(new Runnable() {
                    public void run() {
                        // With no listener set, the result is dropped.
                        if (target == null) return;
                        if (result == 0) target.onAdsLoaded(currentAd);
                        else target.onError(result);
                    }
                });
            }
        }).start();
    }
}
