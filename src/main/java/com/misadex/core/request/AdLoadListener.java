/*
 * Callback pair that AdLoader calls on the main thread with the ad or an error code.
 */
package com.misadex.core.request;

import org.json.JSONObject;

public interface AdLoadListener {
    void onAdsLoaded(JSONObject currentAd);

    void onError(int errorCode);
}
