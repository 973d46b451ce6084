// Stand-in for the Mezzo SDK's (com.mz.common) banner request: the reply becomes a DataNTBanner.
package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

import com.mz.common.network.data.DataNTBanner;

import org.json.JSONObject;

public class RequestBanner extends RequestNTCommon {
    public RequestBanner(Context context, String url, Message msg) {
        super(context, url, msg);
    }

    @Override
    protected Object parse(String body) throws Exception {
        return new DataNTBanner(new JSONObject(body));
    }
}
