// Stand-in for the Mezzo SDK's (com.mz.common) logo loader: downloads the logo image of the given
// kind from the ad server on a worker thread and hands the Bitmap to the handler (msg.obj).
// Nothing is sent when the download fails.
package com.mz.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.adsdk.core.request.AdConfig;

import java.io.InputStream;
import java.net.URL;

public class UILoad {
    public enum ImageBaseUrl { BANNER }

    public void requestLogoImageLoader(final ImageBaseUrl type, Context context, final Handler handler) {
        new Thread(new Runnable() {
            public void run() {
                try (InputStream in = new URL(AdConfig.getHost() + "/mz/img/logo_" + type.name().toLowerCase() + ".png").openStream()) {
                    Bitmap logo = BitmapFactory.decodeStream(in);
                    if (logo != null) {
                        handler.sendMessage(Message.obtain(handler, 0, logo));
                    }
                } catch (Exception e) {
                    // no logo
                }
            }
        }).start();
    }
}
