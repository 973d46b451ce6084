/*
 * Shared helper, reached through getInstance, that the SDK's views and controllers use for network
 * work and view utilities. Controllers register and unregister themselves, and requestSchedule
 * checks that registry before replying, so an unregistered controller gets no callback. The
 * schedule step also fills AdConfigStore, which later lookups of platform classes read. Images go
 * through the process-wide ImageLoader, which is set up with its default configuration on first
 * use. The controller list and handler map are guarded by the instance lock.
 */
package com.misadex.core.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.misadex.core.AdConfigStore;
import com.misadex.core.AdController;
import com.misadex.core.UuidProvider;
import com.misadex.core.config.MisadexConfig;
import com.misadex.core.util.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper singleton of the misadex SDK: controller registry, schedule requests, network state,
 * images (Universal Image Loader), clicks, preferences and callback handlers.
 */
public class AdManager {
    private static final String PREFS = "misadex";
    private static AdManager instance;

    private final List<AdController> controllers = new ArrayList<AdController>();
    /**
     * Callback handlers by code. setHandler with null removes an entry instead of storing null.
     */
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public synchronized void register(AdController controller, Context context) {
        // The contains check makes a repeated register of the same controller a no-op, so one
        // unregister removes it fully.
        if (!controllers.contains(controller)) controllers.add(controller);
    }

    public synchronized void unregister(AdController controller) {
        controllers.remove(controller);
    }

    private synchronized boolean isRegistered(AdController controller) {
        return controllers.contains(controller);
    }

    /**
     * Fetches the slot's schedule on a worker thread and stores its platforms in AdConfigStore.
     * The callback gets what=1 with the reply, what=3 when the server asks for a new request, or
     * what=-1 with the reason. Nothing is sent once the controller is unregistered.
     */
    public void requestSchedule(final Context context, final String key, final AdController controller, final Handler callback) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                int what;
                Object obj;
                try {
                    // Loaded before getUuid so the request carries the UUID.
                    UuidProvider.getInstance().loadUuid(app);
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("key", key);
                    params.put("uuid", UuidProvider.getInstance().getUuid());
                    // This runs off the main thread, so HttpRequest returns the body instead of
                    // null.
                    JSONObject reply = new JSONObject(new HttpRequest().request(
                            MisadexConfig.getServerUrl() + "/misadex/schedule", params, HttpRequest.HttpMethod.GET));
                    // A reply without "result" counts as -1, an error.
                    int result = reply.optInt("result", -1);
                    if (result == 0) {
                        JSONArray platforms = reply.optJSONArray("platforms");
                        for (int i = 0; platforms != null && i < platforms.length(); i++) {
                            // getJSONObject and getString throw on a bad entry, which turns the
                            // whole reply into what=-1. Platforms earlier in the list stay stored.
                            JSONObject p = platforms.getJSONObject(i);
                            AdConfigStore.getInstance().putPlatform(p.getString("key"), p.optString("name"), p.optString("class"));
                        }
                        what = 1;
                        obj = reply;
                    } else if (result == 3) {
                        what = 3;
                        obj = null;
                    } else {
                        what = -1;
                        // Example: result 5 gives what=-1 with "schedule result 5".
                        obj = "schedule result " + result;
                    }
                } catch (Exception e) {
                    what = -1;
                    obj = String.valueOf(e);
                }
                // Checked after the request returns, so a controller unregistered during the call
                // gets nothing.
                if (callback != null && isRegistered(controller)) {
                    callback.sendMessage(Message.obtain(callback, what, obj));
                }
            }
        }).start();
    }

    public boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 33 dp at density 1.5 is 49.5, which rounds to 50.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private ImageLoader imageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        // The default configuration is applied only when nothing has initialised the shared
        // ImageLoader yet; an earlier init by the app is kept.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    public void displayImage(String uri, ImageView imageView) {
        imageLoader(imageView.getContext()).displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        imageLoader(imageView.getContext()).displayImage(uri, imageView, listener);
    }

    public void loadImage(String url, ImageView imageView, ImageLoadingListener listener) {
        // Uses displayImage, so the image is set on the view as well as reported to the listener.
        imageLoader(imageView.getContext()).displayImage(url, imageView, listener);
    }

    public void cancelDisplayTask(ImageView imageView) {
        imageLoader(imageView.getContext()).cancelDisplayTask(imageView);
    }

    public void releaseView(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    /** The click URL with the slot key and the three codes added as query parameters. */
    public String buildClickUrl(Context context, String url, String key, int platform, int adType, int mode) {
        try {
            // Example: "ad?x=1" with key "k" and codes 1, 2, 1 becomes
            // "ad?x=1&key=k&platform=1&type=2&mode=1". A null key is sent as "key=".
            return url + (url.contains("?") ? "&" : "?") + "key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8")
                    + "&platform=" + platform + "&type=" + adType + "&mode=" + mode;
        } catch (java.io.UnsupportedEncodingException e) {
            return url;
        }
    }

    /** Opens the click URL in the browser; true when it was started. */
    public boolean handleClick(Context context, String url, String placement, int platform, int adType, int mode) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildClickUrl(context, url, placement, platform, adType, mode)));
            // NEW_TASK lets a non-activity context, such as the application context, start the
            // browser.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure, such as no app able to open the URL, returns false instead of throwing.
            return false;
        }
    }

    /**
     * True when the view sits in the given parent and the parent is not GONE. The slot is attached
     * to a window only after its first success, so window visibility cannot be asked here.
     */
    public boolean isViewShown(View view, View parent) {
        // Only GONE counts as hidden; an INVISIBLE parent still passes.
        return view.getParent() == parent && parent.getVisibility() != View.GONE;
    }

    public void destroyWebView(WebView webView) {
        // Removed from its layout first, so the WebView is not destroyed while still attached.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    public void setPreference(Context context, String prefsName, String key, String value) {
        // Writes to the named preferences file, unlike getValue and putValue, which always use the
        // "misadex" file.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getValue(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public void putValue(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Registers the handler that gets the callbacks of the ads shown under the given code. */
    public synchronized void setHandler(String code, Handler handler) {
        // A null handler removes the code's entry, so getHandler then returns null.
        if (handler == null) handlers.remove(code);
        else handlers.put(code, handler);
    }

    public synchronized Handler getHandler(String code) {
        return handlers.get(code);
    }

    /** Nothing registers an exit action, so there is nothing to run. */
    public void handleExit() {
    }
}
