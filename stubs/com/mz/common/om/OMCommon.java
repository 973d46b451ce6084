// Stand-in for the Mezzo SDK's (com.mz.common) Open Measurement session: no measurement script
// runs; it keeps the session's order (verification, object, start, finish) and answers its
// listeners in that order.
package com.mz.common.om;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

public abstract class OMCommon {
    public interface SessionListener {
        void onStart(int result);

        void onFinish(int result);
    }

    public interface RequestListener {
        void reqeust(int step);
    }

    private SessionListener sessionListener;
    private RequestListener requestListener;
    private List verification;
    private View adView;
    private boolean started;

    /** True when the ad names measurement scripts, so a session can be opened. */
    public boolean setVerification(List list) {
        verification = list;
        return list != null && !list.isEmpty();
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    /** The measurement library is ready at once, so the caller's load step runs now. */
    public void request() {
        if (requestListener != null) requestListener.reqeust(0);
    }

    public void createOmObject(View view) {
        adView = view;
    }

    public void addFriendlyObstruction(View view) {
    }

    /** Starts only after createOmObject and a non-empty verification list. */
    public void sessionStart() {
        if (adView != null && verification != null && !verification.isEmpty() && !started) {
            started = true;
            if (sessionListener != null) sessionListener.onStart(0);
        }
    }

    public void sessionFinish() {
        if (started) {
            started = false;
            if (sessionListener != null) sessionListener.onFinish(0);
        }
        adView = null;
    }

    public void loaded(Object properties) {
    }

    public void impression() {
    }

    /** Loads the ad markup into the web view; the stand-in injects no scripts. */
    public boolean onLoadInWebview(WebView webView, String html, List verificationList) {
        try {
            webView.loadData(Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT), "text/html; charset=utf-8", "base64");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
