// Stand-in for Fast Android Networking (com.androidnetworking): only get(url).build().getAsJSONObject(listener).
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
