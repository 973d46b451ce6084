/*
 * Base layout for one ad platform shown in the controller's container. A subclass implements load
 * and reports the outcome with sendSuccess, sendFailure, sendShow or sendRetry, which post codes
 * 0, -1, 1 and 2 to the Handler the controller attached before calling load. Each send does
 * nothing while no handler is attached, for example after clearMessageHandler.
 */
package com.misadex.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public abstract class AdPlatformView extends LinearLayout {
    /**
     * Set by the controller before each load.
     */
    public String misadexKey;
    public String platformName;
    protected Handler messageHandler;
    protected String verticalAlign = "top";
    public boolean loaded = false;
    public int priority = 1;

    public AdPlatformView(Context context) {
        this(context, null);
    }
    public AdPlatformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setMessageHandler(Handler handler) {
        messageHandler = handler;
    }
    public void clearMessageHandler() { messageHandler = null; }

    public void sendShow() {
        if (messageHandler == null) return;
        messageHandler.sendMessage(Message.obtain(messageHandler, 1));
    }

    public void sendSuccess() {
        if (messageHandler == null) return;
        messageHandler.sendMessage(Message.obtain(messageHandler, 0));
    }
    public void sendFailure() {
        if (messageHandler == null) return;
        messageHandler.sendMessage(Message.obtain(messageHandler, -1));
    }

    public void sendRetry() {
        if (messageHandler == null) return;
        messageHandler.sendMessage(Message.obtain(messageHandler, 2));
    }

    /**
     * Only "bottom" and "center" change gravity; "top" or any other value leaves the current
     * gravity in place.
     */
    public void setVAlign(String vAlign) {
        verticalAlign = vAlign;
        if (verticalAlign.equals("bottom"))
            setGravity(Gravity.BOTTOM);
        else if (verticalAlign.equals("center"))
            setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setMisadexKey(String key) {
        misadexKey = key;
    }
    public String getMisadexKey() {
        return misadexKey;
    }
    public void setPlatformName(String name) {
        platformName = name;
    }
    public String getPlatformName() {
        return platformName;
    }
    public abstract void load();
}
