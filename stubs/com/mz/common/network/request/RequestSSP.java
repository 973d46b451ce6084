// Stand-in for the Mezzo SDK's (com.mz.common) SSP request: the reply becomes a DataNTSSP.
package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

import com.mz.common.network.data.DataNTSSP;

import org.json.JSONObject;

public class RequestSSP extends RequestNTCommon {
    public RequestSSP(Context context, String url, Message msg) {
        super(context, url, msg);
    }

    @Override
    protected Object parse(String body) throws Exception {
        return new DataNTSSP(new JSONObject(body));
    }
}
