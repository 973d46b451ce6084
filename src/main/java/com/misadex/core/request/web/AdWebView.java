/*
 * Sets up its own settings in the constructor, so every instance runs the scripts in the pages it
 * loads without further calls.
 */
package com.misadex.core.request.web;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that shows the HTML of a banner ad, with JavaScript enabled.
 */
public class AdWebView extends WebView {
    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
