/*
 * Concrete controller that does no work on each refresh tick. loadAd asks AdManager for the
 * schedule with a handler that repeats the request on message 3 and forwards all other messages to
 * forwardHandler. detach clears context and forwardHandler and unregisters from AdManager, after
 * which dispatchPlatform sends nothing.
 */
package com.misadex.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.misadex.core.manager.AdManager;
import com.misadex.core.log.AdLogger;

public class AdFixedController extends AdController {

    /**
     * Receives copies of all schedule messages except code 3; they are dropped while it is null.
     */
    Handler forwardHandler;

    protected void loadAd(Context context) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        // Code 3 repeats the request and passes forwardHandler as the handler, so
                        // replies to the repeat go to it directly.
                        AdManager.getInstance().requestSchedule(context, misadexKey, AdFixedController.this, forwardHandler);
                        break;
                    default:
                        if (forwardHandler != null) {
                            // A copy is sent because Android recycles the original message once
                            // handleMessage returns.
                            Message m = Message.obtain(msg);
                            forwardHandler.sendMessage(m);
                        }
                        break;
                }
            }
        };
        AdManager.getInstance().requestSchedule(context, misadexKey, this, handler);
    }

    public void detach(Context context) {
        synchronized (this) {
            try {
                this.context = null;
                forwardHandler = null;
                AdManager.getInstance().unregister(this);
            } catch (Exception e) {
                AdLogger.getInstance().error(getClass(), e);
            }
        }
    }

    @Override
    protected void refreshUnsized() {
    }

    @Override
    protected void refreshSized() {

    }

    boolean testMode = false;

    public void setTestMode(boolean test) {
        testMode = test;
    }
}
