// Stand-in for the Mezzo SDK's (com.adsdk.core) AdUtils: settings in prefs, the config load and
// media check against the ad server (/mz/config, /mz/verify), the ad id and device facts.
package com.adsdk.core.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.adsdk.core.request.AdConfig;
import com.mz.common.MzLog;
import com.mz.common.network.Nt;
import com.mz.common.network.request.RequestNTCommon;
import com.mz.common.utils.AdPreferences;

import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.UUID;

public class AdUtils {
    public interface ConfigListener {
        void onLoaded(String result);
    }

    public interface RequestListener {
        void onResult(boolean flag);

        void onFailed(RequestNTCommon.CONNECTION connection);
    }

    private static final AdUtils INSTANCE = new AdUtils();

    public static AdUtils getInstance() {
        return INSTANCE;
    }

    /** "1" when setLoaction(true) was stored, else "0". */
    public String getLocationSetting(Context context) {
        return context.getSharedPreferences("Loaction", Context.MODE_PRIVATE).getString("Loaction", "0");
    }

    /** Fetches the SDK config on a worker thread; onLoaded gets its text ("" when it fails) on the handler. */
    public void loadConfig(final Handler handler, Context context, final ConfigListener listener) {
        new Thread(new Runnable() {
            public void run() {
                String config;
                try {
                    config = Nt.get(AdConfig.getHost() + "/mz/config");
                } catch (Exception e) {
                    config = "";
                }
                final String result = config;
                handler.post(new Runnable() {
                    public void run() {
                        listener.onLoaded(result);
                    }
                });
            }
        }).start();
    }

    /** Asks the server whether this media may request ads; answers on the calling thread's looper. */
    public void verifyMedia(Context context, String publisher, String media, String section, int mediaType,
                            String key, final RequestListener listener) {
        final Handler handler = new Handler();
        final String url = AdConfig.getHost() + "/mz/verify?publisher=" + enc(publisher) + "&media=" + enc(media)
                + "&section=" + enc(section) + "&media_type=" + mediaType + "&key=" + enc(key);
        new Thread(new Runnable() {
            public void run() {
                Runnable answer;
                try {
                    final boolean ok = "1".equals(new JSONObject(Nt.get(url)).optString("result"));
                    answer = new Runnable() {
                        public void run() {
                            listener.onResult(ok);
                        }
                    };
                } catch (Exception e) {
                    final RequestNTCommon.CONNECTION c = e instanceof SocketTimeoutException
                            ? RequestNTCommon.CONNECTION.TIMEOUT : RequestNTCommon.CONNECTION.NETWORK_FAIL;
                    answer = new Runnable() {
                        public void run() {
                            listener.onFailed(c);
                        }
                    };
                }
                handler.post(answer);
            }
        }).start();
    }

    public boolean isValid(String value) {
        return value != null && value.length() > 0;
    }

    public void savePreference(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public void writeLog(Context context, String msg) {
        MzLog.d(msg);
    }

    /** Stores a new random advertising id as "ad_id" (the stand-in has no ad-id service). */
    public void requestAdId(Context context) {
        context.getSharedPreferences(AdPreferences.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("ad_id", UUID.randomUUID().toString()).apply();
    }

    public String getUserAgent() {
        return System.getProperty("http.agent", "");
    }

    public String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
