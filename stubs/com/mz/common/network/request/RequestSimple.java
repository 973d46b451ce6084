// Stand-in for the Mezzo SDK's (com.mz.common) report request (impression, click): the result is
// the reply text.
package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

public class RequestSimple extends RequestNTCommon {
    public RequestSimple(Context context, String url, Message msg) {
        super(context, url, msg);
    }

    @Override
    protected Object parse(String body) {
        return body;
    }
}
