// Stand-in for the Mezzo SDK's (com.mz.common) network task: a GET on a worker thread, the reply
// parsed by the request, and the request's listener called back through the given Handler.
package com.mz.common.network;

import android.content.Context;
import android.os.Handler;

import com.mz.common.MZUtils;
import com.mz.common.network.request.OnConnectionListener;
import com.mz.common.network.request.RequestNTCommon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class Nt {
    public interface OnProgressbarListener {
        void hide();

        void show();
    }

    private final Context context;
    private final Handler handler;
    private final boolean showProgress;
    private OnProgressbarListener progressListener;
    private volatile boolean cancelled;

    /** The stand-in reports progress when showProgress is set; the last flag is not used. */
    public Nt(Context context, Handler handler, boolean showProgress, boolean unused) {
        this.context = context;
        this.handler = handler;
        this.showProgress = showProgress;
    }

    public void setProgressbarListener(OnProgressbarListener listener) {
        progressListener = listener;
    }

    public boolean cancel(boolean mayInterrupt) {
        cancelled = true;
        return true;
    }

    public void request(final RequestNTCommon request) {
        final OnConnectionListener listener = request.getConnectionListener();
        if (!MZUtils.isOnline(context)) {
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) listener.onInternetNotSupport(context, request, request.getMessage());
                }
            });
            return;
        }
        if (showProgress && progressListener != null) progressListener.show();
        new Thread(new Runnable() {
            public void run() {
                RequestNTCommon.CONNECTION state;
                try {
                    request.parseResult(get(request.getUrl()));
                    state = RequestNTCommon.CONNECTION.NETWORK_SUCCESS;
                } catch (SocketTimeoutException e) {
                    state = RequestNTCommon.CONNECTION.TIMEOUT;
                } catch (Exception e) {
                    state = RequestNTCommon.CONNECTION.NETWORK_FAIL;
                }
                final RequestNTCommon.CONNECTION result = state;
                handler.post(new Runnable() {
                    public void run() {
                        if (showProgress && progressListener != null) progressListener.hide();
                        if (!cancelled && listener != null) listener.onConnection(context, result, request, request.getMessage());
                    }
                });
            }
        }).start();
    }

    /** Reply body of a GET; HTTP errors throw. */
    public static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
