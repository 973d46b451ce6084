/*
 * Wraps one ad object of the reply and reads three string fields from it.
 */
package com.misadex.core.model;

import org.json.JSONObject;

/**
 * One banner ad of the server reply: its HTML, click URL and background colour. A missing key
 * gives null.
 */
public class AdData {
    private final JSONObject json;

    public AdData(JSONObject json) {
        // The object is held by reference and read on each call, so later changes to it show
        // through the getters.
        this.json = json;
    }

    public String getClickUrl() {
        return json.optString("click_url", null);
    }

    public String getBackgroundColor() {
        return json.optString("bg_color", null);
    }

    public String getHtml() {
        return json.optString("html", null);
    }
}
