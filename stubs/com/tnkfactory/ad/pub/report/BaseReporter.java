// Stand-in for the TNK SDK: the base of the server reporters. It keeps the server URL, and send
// records the service name, method name and arguments it is given (as they are) and hands the
// arguments to the callback.
package com.tnkfactory.ad.pub.report;

import android.content.Context;

public class BaseReporter {
    public interface Callback {
        void onResult(Object result);
    }

    protected final Context context;
    protected final String serverUrl;
    public String sentService;
    public String sentMethod;
    public Object[] sentArgs;

    public BaseReporter(Context context, String serverUrl) {
        this.context = context;
        this.serverUrl = serverUrl;
    }

    protected void send(String service, String method, Object[] args, Callback callback) {
        sentService = service;
        sentMethod = method;
        sentArgs = args;
        if (callback != null) callback.onResult(args);
    }
}
