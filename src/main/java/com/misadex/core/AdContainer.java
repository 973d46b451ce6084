/*
 * Frame view for one ad slot that keeps platform views as children and shows only the one that
 * loaded last. onAdLoaded reparents the platform view if needed, hides every other platform child
 * and posts what=1 with the container to loadedHandler. onAdFailed drops a failed child unless it
 * is the one on screen.
 */
package com.misadex.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The slot's view: holds the platform views and shows the one that loaded last. The controller
 * calls it only when the platform changes; it then tells its handler what=1 with itself.
 */
public class AdContainer extends FrameLayout {
    Handler loadedHandler;

    public AdContainer(Context context) {
        super(context);
    }

    public void onAdLoaded(AdPlatformView platform, String key) {
        // A view can have only one parent, so it is removed from any other group before addView.
        if (platform.getParent() != this) {
            if (platform.getParent() instanceof ViewGroup) {
                ((ViewGroup) platform.getParent()).removeView(platform);
            }
            addView(platform);
        }
        platform.setVisibility(View.VISIBLE);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE rather than INVISIBLE, so the hidden children take no layout space.
            if (child instanceof AdPlatformView && child != platform) child.setVisibility(View.GONE);
        }
        if (loadedHandler != null) {
            loadedHandler.sendMessage(Message.obtain(loadedHandler, 1, this));
        }
    }

    /** A failed platform leaves the slot unless it is the one shown. */
    public void onAdFailed(AdPlatformView platform, String key) {
        if (platform.getParent() == this && platform.getVisibility() != View.VISIBLE) {
            removeView(platform);
        }
    }

    public void onAdShown(AdPlatformView platform, String key) {
        platform.setVisibility(View.VISIBLE);
    }
}
