/*
 * Builds a centred box holding an image and a 32 dp close button, and starts the ad request from
 * the constructor. The HTTP call runs on its own thread. show then runs back on the main thread
 * and either fills the image or asks the handler to close. Clicks and close go out through send,
 * which does nothing until setHandler is called and nothing again after destroy.
 */
package com.misadex.core.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.misadex.core.config.MisadexConfig;
import com.misadex.core.manager.AdManager;
import com.misadex.core.util.HttpRequest;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dialog ad of InterstitialActivity: fetches the device's dialog ad and shows its image in a box of
 * width x height dp with a close button. The handler gets 10 to close (also when no ad comes),
 * 30 with the link of a clicked ad, or 20 with its "tel:" URI.
 */
public class BannerAdView extends FrameLayout {
    private final ImageView imageView;
    private Handler handler;
    private String clickUrl;

    public BannerAdView(Context context, String type, String deviceId, int widthDp, int heightDp) {
        super(context);
        AdManager manager = AdManager.getInstance();
        FrameLayout box = new FrameLayout(context);
        // The dp arguments are converted to pixels; at density 2.0 a 300 x 250 dp box is 600 x 500
        // px.
        LayoutParams boxParams = new LayoutParams(manager.dpToPx(context, widthDp), manager.dpToPx(context, heightDp));
        boxParams.gravity = Gravity.CENTER;
        addView(box, boxParams);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickUrl == null || clickUrl.length() == 0) return;
                // A link starting with "tel:" sends 20 and any other link sends 30. An empty or
                // missing link makes the image ignore clicks.
                send(clickUrl.startsWith("tel:") ? 20 : 30, clickUrl);
            }
        });
        box.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView close = new ImageView(context);
        manager.displayImage("assets://misadex/misadex_btn_close.png", close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(10, null);
            }
        });
        LayoutParams closeParams = new LayoutParams(manager.dpToPx(context, 32), manager.dpToPx(context, 32));
        // Added after the image so it draws above it, in the top right corner of the box.
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        box.addView(close, closeParams);

        request(type, deviceId, widthDp, heightDp);
    }

    private void request(String type, String deviceId, int widthDp, int heightDp) {
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("did", deviceId);
        params.put("type", type);
        params.put("w", String.valueOf(widthDp));
        params.put("h", String.valueOf(heightDp));
        // Bound to the main looper so show can touch the views with the worker's result.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                JSONObject ad = null;
                try {
                    ad = new JSONObject(new HttpRequest().request(MisadexConfig.getServerUrl() + "/misadex/dialog", params, HttpRequest.HttpMethod.GET)).optJSONObject("ad");
                } catch (Exception ignored) {
                }
                final JSONObject result = ad;
                main.post(new Runnable() {
                    public void run() {
                        show(result);
                    }
                });
            }
        }).start();
    }

    private void show(JSONObject ad) {
        // No ad, or an ad without an image, closes the dialog at once with 10.
        if (ad == null || ad.optString("img").length() == 0) {
            send(10, null);
            return;
        }
        clickUrl = ad.optString("clk");
        AdManager.getInstance().displayImage(ad.optString("img"), imageView);
        String imp = ad.optString("imp");
        if (imp.length() > 0) {
            try {
                // This runs on the main thread, so HttpRequest moves the impression call to its
                // own worker and returns null at once.
                new HttpRequest().request(imp, null, HttpRequest.HttpMethod.GET);
            } catch (Exception ignored) {
            }
        }
    }

    private void send(int what, Object obj) {
        // With no handler, either before setHandler or after destroy, the message is dropped.
        if (handler != null) handler.sendMessage(Message.obtain(handler, what, obj));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void destroy() {
        handler = null;
        // Cancels any image load still pending, so it cannot fill the view after teardown.
        AdManager.getInstance().cancelDisplayTask(imageView);
        removeAllViews();
    }
}
