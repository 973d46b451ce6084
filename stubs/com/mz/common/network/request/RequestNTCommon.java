// Stand-in for the Mezzo SDK's (com.mz.common) request base: one GET URL whose reply body each
// subclass turns into its result; Nt runs it.
package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

public abstract class RequestNTCommon {
    public enum CONNECTION { NETWORK_SUCCESS, TIMEOUT, NETWORK_FAIL }

    protected final Context context;
    private final String url;
    private final Message message;
    private OnConnectionListener connectionListener;
    private Object result;

    protected RequestNTCommon(Context context, String url, Message msg) {
        this.context = context;
        this.url = url;
        this.message = msg;
    }

    public Object getResult() {
        return result;
    }

    public void setConnectionListener(OnConnectionListener listener) {
        connectionListener = listener;
    }

    public OnConnectionListener getConnectionListener() {
        return connectionListener;
    }

    public String getUrl() {
        return url;
    }

    public Message getMessage() {
        return message;
    }

    /** Called by Nt on its worker thread with the reply body; throws when the body cannot be read. */
    public void parseResult(String body) throws Exception {
        result = parse(body);
    }

    protected abstract Object parse(String body) throws Exception;
}
