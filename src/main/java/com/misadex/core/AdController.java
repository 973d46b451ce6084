/*
 * Rotates through a list of ad platform entries, loading one platform view at a time and moving on
 * when one fails. A RefreshThread calls checkRefresh about once a second. Once nextRequestTime has
 * passed, checkRefresh takes the entry at platformIndex, advances the index with wrap-around and
 * posts the key to messageHandler, whose loadPlatform finds or creates the view and calls load.
 * Each view answers through its own Handler with codes 0, -1, 1 and 2, which update currentKey,
 * failCount and nextRequestTime and notify listenerHandler and adContainer. A backfill view fills
 * the slot when a whole round fails or the network is down.
 */
package com.misadex.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.misadex.core.config.MisadexConfig;
import com.misadex.core.manager.AdEventListener;
import com.misadex.core.manager.AdManager;
import com.misadex.core.platform.misadex.MisadexBannerView;
import com.misadex.core.log.AdLogger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Subclasses implement loadAd and the two refresh hooks. The Handlers here are created with no
 * Looper argument, so they bind to the thread that builds the controller, and that thread needs a
 * Looper.
 */
public abstract class AdController {
    /**
     * Passed to every platform view before load; initialize calls loadAd only when it is non-null.
     */
    protected String misadexKey;
    protected Context context = null;
    private AnimationType animationType = AnimationType.NONE;
    private boolean running = false;
    private boolean loading = false;
    private int adType = 1;
    protected Handler uiHandler = null;
    protected Handler refreshHandler = null;
    protected RefreshThread refreshThread;
    protected boolean autoRefresh = false;
    /**
     * Key of the platform whose ad is currently in the container; a success whose key differs from
     * it triggers onAdLoaded and hideBackfill.
     */
    protected String currentKey = "-100";
    /**
     * Key of the platform most recently told to load; success and show messages from any other
     * platform are ignored, so a late answer from an earlier platform cannot take over.
     */
    protected String lastKey = "-100";
    protected AdContainer adContainer = null;
    /**
     * Refresh interval in seconds set by setDelay; when it is 0, setNextRequestDelay uses the
     * delay of the last dispatched entry instead.
     */
    protected int delaySeconds = 0;
    /**
     * Index of the entry checkRefresh dispatches next; it wraps to 0 after the last entry and is
     * reset to 0 on each success.
     */
    protected int platformIndex = 0;
    /**
     * Wall-clock time in milliseconds before which checkRefresh does nothing; 0 means a request is
     * due at once.
     */
    protected long nextRequestTime = 0;
    /**
     * Delay in milliseconds of the entry last dispatched by checkRefresh.
     */
    protected long currentPlatformDelay;
    /**
     * Seconds to wait before a new round once every entry in a round has failed.
     */
    protected long retryDelaySeconds = 10;
    protected View backfillView = null;
    protected boolean loaded = false;
    /**
     * Rotation order of platform entries; its size is also the number of failures that ends a
     * round.
     */
    protected ArrayList<AdEntry> adEntries = new ArrayList<AdEntry>();
    protected ArrayList<String> platformKeys = new ArrayList<String>();
    protected int lastIndex = -1;
    protected ArrayList<String> pendingKeys = new ArrayList<String>();
    protected ArrayList<String> failedKeys = new ArrayList<String>();
    protected int currentIndex = -1;
    protected Timer refreshTimer = null;
    protected TimerTask refreshTask = null;
    protected int maxFailures = 1;
    protected int adCount = 0;
    /**
     * Failures since the last success or completed round; every failure path compares it with
     * adEntries.size().
     */
    public int failCount;
    protected int retryCount = 0;
    protected int errorCount = 0;
    protected Handler adListenerHandler = null;
    protected boolean destroyed = false;
    /**
     * Every view created so far; findOrCreateByClass searches it, so each reflective class is
     * instantiated only once.
     */
    protected ArrayList<AdPlatformView> platformViews = new ArrayList<AdPlatformView>();
    /**
     * Views for the keys that loadPlatform builds directly, stored under their platform key.
     */
    protected Hashtable<String, AdPlatformView> platformViewCache = new Hashtable<String, AdPlatformView>();
    protected Handler animationHandler = null;
    protected Handler listenerHandler = null;
    protected boolean enabled = true;
    protected boolean started = false;
    protected boolean paused = false;
    protected int requestTimeout = 600;
    protected JSONObject config = null;
    protected Timer backupTimer = null;
    protected TimerTask backupTask = null;
    protected long lastRefreshTime = 0;
    protected JSONObject extraData = null;
    protected int width = 0;
    protected int height = 0;
    /**
     * When false, rotation stops after a success or after the dispatch that wraps platformIndex
     * back to 0.
     */
    protected boolean loopEnabled = true;
    protected MisadexConfig misadexConfig = null;
    protected boolean hasBackfill = false;
    protected boolean adReady = false;
    /**
     * Counts refresh checks that found no network; RefreshThread ends once it reaches 3.
     */
    private int networkErrors = 0;
    private AdEventListener adListener = new AdEventListener();
    /**
     * Turns a message's what code back into the platform key, so keys must be integer strings.
     * loadPlatform runs on this handler's thread, and anything it throws is dropped here.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String key = Integer.toString(msg.what);
                loadPlatform(key);
            } catch (Exception e) {

            }
        }
    };

    public enum AnimationType {
        NONE, SLIDE_LEFT_TO_RIGHT, SLIDE_RIGHT_TO_LEFT, ROTATE
    }
    /**
     * Called by RefreshThread on each tick before checkRefresh; refreshSized is used instead when
     * width and height are both non-zero.
     */
    protected abstract void refreshUnsized();
    protected abstract void refreshSized();

    public String getMisadexKey() {
        return misadexKey;
    }

    /**
     * Starts fetching the schedule; initialize calls it only when misadexKey is set.
     */
    protected abstract void loadAd(Context context);

    /**
     * Context, config store, logger and manager registration are set up before loadAd. The
     * schedule is requested only when misadexKey is set.
     */
    public void initialize(Context context) {
        // Shares this monitor with the synchronized checkRefresh and requestNext, so setup does
        // not interleave with a refresh check.
        synchronized (this) {
            try {
                this.context = context;

                // loadPlatform later reads platform class names and display names from this store.
                AdConfigStore.getInstance().init(context);

                AdLogger.getInstance().init(context);
                AdManager.getInstance().register(this, this.context);

                if (misadexKey != null) {
                    loadAd(context);
                }
            } catch (Exception e) {
                AdLogger.getInstance().error(getClass(), e);
            }
        }
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Runs on the refresh thread, or on the handler thread when reached through requestNext.
     * Example: with 3 entries and platformIndex 2, entry 2 is dispatched and the index becomes 3,
     * which is not below the size, so platformIndex wraps to 0. If that entry's delaySeconds is
     * 30, the next one is due 30000 ms later.
     */
    private synchronized void checkRefresh() {
        long current = new Date().getTime();

        if (current >= nextRequestTime) {
            int index = platformIndex;
            boolean networkAvailable = AdManager.getInstance().isNetworkAvailable(context);
            // While offline, listeners get -1 with a message and each check raises networkErrors,
            // which stops RefreshThread at 3.
            if (!networkAvailable) {
                networkErrors++;
                nextRequestTime = current + 5 * 1000; // Retry after 5 seconds
                if (listenerHandler != null) {
                    listenerHandler.sendMessage(Message.obtain(listenerHandler, -1, "Network Error"));
                }
                // The refresh thread may not touch views, so the backfill is shown on the handler's
                // thread.
                messageHandler.post(new Runnable() {
                    public void run() {
                        showBackfill();
                    }
                });
                return;
            }
            // No platform available
            if (adEntries.size() <= index) {
                nextRequestTime = current + 5 * 1000; // Retry after 5 seconds
                return;
            }

            if (adEntries.size() > index) {
                AdEntry entry = adEntries.get(index);
                // For example, delaySeconds 15 gives 15000 ms, kept in currentPlatformDelay for
                // setNextRequestDelay.
                long delayMs = entry.delaySeconds * 1000;
                currentPlatformDelay = delayMs;
                index = index + 1;
                if (adEntries.size() <= index) {
                    platformIndex = 0;
                } else {
                    platformIndex = index;
                }

                // The time is set before dispatch, so a failure path that calls requestNext can
                // clear it again and move straight on.
                nextRequestTime = current + delayMs;
                dispatchPlatform(entry.platformKey);
                // Without looping, the dispatch that wraps the index back to 0 also stops the
                // refresh thread.
                if (!loopEnabled && platformIndex == 0) {
                    stop();
                }
            } else {
                platformIndex = 0;
            }
        }
    }

    /**
     * Clears nextRequestTime, except while "7" or "711" is the current key, and then interrupts
     * and drops the refresh thread. A null currentKey makes equals throw, and the catch then
     * clears the time as well.
     */
    public void stop() {
        try {
            if (!currentKey.equals("7") && !currentKey.equals("711"))
                nextRequestTime = 0;
        } catch (Exception e) {
            nextRequestTime = 0;
        }

        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    /**
     * Sends the key through messageHandler so loadPlatform runs on that handler's thread rather
     * than the refresh thread. Nothing is sent once context is null, and a non-numeric key makes
     * parseInt throw.
     */
    private void dispatchPlatform(String platformKey) {
        if (context == null) {
            return;
        }
        messageHandler.sendEmptyMessage(Integer.parseInt(platformKey));
    }

    /**
     * Resolves the key to a class name and gets a view, then attaches a new Handler bound to this
     * key and view, records lastKey and calls load. Lookup failures count toward failCount just
     * like a failed load.
     */
    private void loadPlatform(String platformKey) {
        AdPlatformView platformView;
        String platformClassName;

        AdLogger.getInstance().debug(getClass(), "loadPlatformCore : " + platformKey + " / " +  platformIndex);

        platformClassName = AdConfigStore.getInstance().getPlatformClassName(platformKey);
        // An empty name means the store has no class for this key.
        if (platformClassName.equals("")) {
            if (listenerHandler != null) {
                listenerHandler.sendMessage(Message.obtain(listenerHandler, -1, "[SubMisadexAdView BindPlatform Error] " + AdConfigStore.getInstance().getPlatformName(platformKey)));
            }
            failCount++;
            // failCount belongs to this controller. When it equals the entry count,
            // the whole round counts as failed: listeners get -2, the counter resets, the backfill
            // is shown, and the next round waits retryDelaySeconds (10 by default, so 10000 ms).
            // Otherwise the next entry is tried at once.
            if (failCount == adEntries.size()) {
                if (listenerHandler != null) {
                    listenerHandler.sendEmptyMessage(-2);
                }

                failCount = 0;

                long current = new Date().getTime();
                nextRequestTime = current + retryDelaySeconds * 1000;
                showBackfill();
            } else {
                requestNext();
            }
            return;
        }

        // Built-in platforms are created directly, others by their class name
        if (platformKey.equals("7") || platformKey.equals("77")
            || platformKey.equals("-1") || platformKey.equals("711")) {
            // The sized constructors are used only when both width and height are set.
            if (width != 0 && height != 0) {
                platformView = getOrCreateSized(platformKey, width, height);
            } else {
                platformView = getOrCreateStatic(platformKey);
            }
        } else {
            platformView = findOrCreateByClass(platformClassName);
        }
        // A null view, from a failed reflective creation or a built-in key with no matching
        // constructor branch, goes through the same round accounting as a missing class.
        if (platformView == null) {
            if (listenerHandler != null) {
                listenerHandler.sendMessage(Message.obtain(listenerHandler, -1, "[SubMisadexAdView Empty] " + AdConfigStore.getInstance().getPlatformName(platformKey)));
            }
            failCount++;
            if (failCount == adEntries.size()) {
                if (listenerHandler != null) {
                    listenerHandler.sendEmptyMessage(-2);
                }
                failCount = 0;

                long current = new Date().getTime();
                nextRequestTime = current + retryDelaySeconds * 1000;
                showBackfill();
            } else {
                requestNext();
            }
            return;
        }

        platformView.setMisadexKey(getMisadexKey());
        platformView.setPlatformName(AdConfigStore.getInstance().getPlatformName(platformKey));
        try {
            final AdPlatformView platform = platformView;
            // A new handler is created for each load and captures platformKey and the view, so
            // each message is handled for the platform that sent it.
            Handler platformHandler = new Handler() {
                public void handleMessage(Message msg) {
                    AdLogger.getInstance().debug(getClass(), "handleMessage : " + platformIndex + " / " +  msg.what);

                    switch (msg.what) {
                        // Success report from the platform.
                        case 0:
                            try {
                                // Only the platform loaded last may take the slot.
                                if (!platformKey.equals(lastKey)) return;
                                // The next rotation starts again from the first entry.
                                platformIndex = 0;
                                // For "7" the animation handler is told and setNextRequestDelay
                                // recomputes the next request time; other keys keep the time
                                // checkRefresh set.
                                if (platformKey.equals("7")) {
                                    if (animationHandler != null)
                                        animationHandler.sendEmptyMessage(1);
                                    setNextRequestDelay();
                                }
                                if (listenerHandler != null)
                                    listenerHandler.sendMessage(Message.obtain(listenerHandler, 1, AdConfigStore.getInstance().getPlatformName(platformKey)));

                                // A success clears the round's failures.
                                failCount = 0;
                                // onAdLoaded and hideBackfill run only when the current platform
                                // changes, not on a repeat success from the one already shown.
                                if (!currentKey.equals(platformKey)) {
                                    currentKey = platformKey;
                                    adContainer.onAdLoaded(platform, platformKey);
                                    hideBackfill();
                                }
                                if (!loopEnabled) stop();
                            } catch (Exception e) {
                            }
                            break;
                        // Failure report: it counts toward the round, and if this handler throws,
                        // requestNext still moves on to the next entry.
                        case -1:
                            try {
                                adContainer.onAdFailed(platform, platformKey);
                                if (platformKey.equals("7") && animationHandler != null)
                                    animationHandler.sendEmptyMessage(-1);

                                if (listenerHandler != null)
                                    listenerHandler.sendMessage(Message.obtain(listenerHandler, -1, AdConfigStore.getInstance().getPlatformName(platformKey)));

                                failCount++;
                                if (failCount == adEntries.size()) {
                                    if (listenerHandler != null)
                                        listenerHandler.sendEmptyMessage(-2);
                                    failCount = 0;

                                    long current = new Date().getTime();
                                    nextRequestTime = current + retryDelaySeconds * 1000;
                                    showBackfill();
                                } else {
                                    requestNext();
                                }
                            } catch (Exception e) {
                                requestNext();
                            }
                            break;
                        // Show report: passed to the container only for the platform loaded last,
                        // and only while that platform is not yet current.
                        case 1:
                            try {
                                if (!platformKey.equals(lastKey))
                                    return;
                                if (currentKey.equals(platformKey))
                                    return;
                                adContainer.onAdShown(platform, platformKey);
                            } catch (Exception e) { }
                            break;
                        // Forwarded to listeners as code 2 with the platform name; no controller
                        // state changes.
                        case 2:
                            try {
                                if (listenerHandler != null)
                                    listenerHandler.sendMessage(Message.obtain(listenerHandler, 2, AdConfigStore.getInstance().getPlatformName(platformKey)));
                            } catch (Exception e) { }
                            break;
                    }
                }
            };
            if (platformView != null) {
                platformView.setMessageHandler(platformHandler);
                // lastKey is set before load, so this platform's messages pass the lastKey checks
                // and messages from the platform loaded before it no longer do.
                lastKey = platformKey;
                platformView.load();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPlatformSelected(String key) { }
    /**
     * Looks in platformViews for a view of exactly this class. Otherwise it creates one by
     * reflection, using the (Context, int) constructor with 2 when adType is 2 and the (Context)
     * constructor in all other cases. Any reflection failure is printed and null is returned,
     * which loadPlatform counts as a failure.
     */
    private AdPlatformView findOrCreateByClass(String className) {
        int size = platformViews.size();
        AdPlatformView platformView;
        for (int i = 0; i < size; i++) {
            platformView = platformViews.get(i);
            if (platformView.getClass().getName().equals(className)) return platformView;
        }
        platformView = null;
        try {
            if (adType == 2)
                platformView = (AdPlatformView) Class.forName(className).getConstructor(Context.class, int.class).newInstance(context, 2);
            else
                platformView = (AdPlatformView) Class.forName(className).getConstructor(Context.class).newInstance(context);
            platformViews.add(platformView);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return platformView;
    }

    /**
     * Each built-in view is created once per key and then reused from platformViewCache.
     */
    private AdPlatformView getOrCreateStatic(String platformKey) {
        AdPlatformView platformView;
        if (platformViewCache.containsKey(platformKey))
            return platformViewCache.get(platformKey);

        platformView = null;
        try {
            if (platformKey.equals("7"))
                platformView = new MisadexBannerView(context, this, false);

            // This is a separate if, not an else-if, so for "7" neither later branch matches and
            // the banner view created above is kept.
            if (platformKey.equals("711"))
                platformView = new MisadexBannerView(context, this, true);
            else if (platformKey.equals("-1"))
                platformView = new AdPlatformView(context) {
                    // This view's load does nothing, so it never reports success or failure.
                    public void load() { }
                };
            platformViewCache.put(platformKey, platformView);
            platformViews.add(platformView);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return platformView;
    }

    /**
     * The cache is keyed by platform key alone, so the width and height from the first creation
     * stay in effect for later calls with other sizes.
     */
    private AdPlatformView getOrCreateSized(String platformKey, int width, int height) {
        AdPlatformView platformView;
        if (platformViewCache.containsKey(platformKey))
            return platformViewCache.get(platformKey);

        platformView = null;
        try {
            if (platformKey.equals("7"))
                platformView = new MisadexBannerView(context, this, width, height,false);
            else if (platformKey.equals("711"))
                platformView = new MisadexBannerView(context, this, width, height,true);
            else if (platformKey.equals("-1"))
                platformView = new AdPlatformView(context) {
                    public void load() { }
                };

            platformViewCache.put(platformKey, platformView);
            platformViews.add(platformView);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return platformView;
    }

    /**
     * The backfill is added only when no child is tagged "misadexBackfill" and no platform view is
     * visible. This stops it being added twice or covering a live ad.
     */
    private void showBackfill() {
        // Without a container there is nowhere to place the backfill.
        if (adContainer == null) return;

        int count = adContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = adContainer.getChildAt(i);
            String tag = (String) view.getTag();
            if (tag != null && tag.equals("misadexBackfill")) return;
            if (view instanceof AdPlatformView) {
                if (view != null && view.getVisibility() == View.VISIBLE) return;
            }
        }
        // Nothing is added when no backfill view has been set.
        if (backfillView != null) {
            adContainer.addView(backfillView);
        }
    }

    /**
     * Removes only the backfill view; it is called when a different platform becomes current.
     */
    private void hideBackfill() {
        if (backfillView != null) {
            adContainer.removeView(backfillView);
        }
    }

    /**
     * Clearing nextRequestTime makes checkRefresh dispatch the entry at platformIndex at once; the
     * failure paths use this to move to the next entry without waiting.
     */
    public synchronized void requestNext() {
        nextRequestTime = 0;
        checkRefresh();
    }

    /**
     * Example: delaySeconds 20 puts the next request 20000 ms from now; with delaySeconds 0 and a
     * last entry delay of 15 s, it is 15000 ms from now.
     */
    public void setNextRequestDelay() {
        long current = new Date().getTime();

        if (delaySeconds != 0)
            nextRequestTime = current + delaySeconds * 1000;
        else
            nextRequestTime = current + currentPlatformDelay;
    }

    /**
     * A non-zero value overrides per-entry delays, but only where setNextRequestDelay is used.
     */
    public void setDelay(int seconds) {
        delaySeconds = seconds;
    }

    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    public AdEventListener getAdListener() {
        return adListener;
    }

    public boolean isAdReady() {
        return adReady;
    }

    /**
     * Waits 500 ms, then every second calls the refresh hook that matches the size and, once
     * adContainer is set, checkRefresh.
     */
    public class RefreshThread extends Thread {
        AdController owner = AdController.this;
        public void run() {
            try {
                Thread.sleep(500);

                while (!isInterrupted()) {
                    try {
                        // networkErrors is reset before leaving, so the next thread starts
                        // counting from zero.
                        if (owner.networkErrors >= 3) {
                            owner.networkErrors = 0;
                            interrupt();
                            break;
                        }
                        if (owner.width != 0 && owner.height != 0) {
                            owner.refreshSized();
                        } else
                            owner.refreshUnsized();
                        if (owner.adContainer != null)
                            owner.checkRefresh();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        interrupt();
                        break;
                    }
                }
            } catch (InterruptedException e) {
                interrupt();
            } catch (Exception e) {
                // The inner catch handles only interruption, so any other exception ends the
                // thread here.
                interrupt();
            }
        }
    }

    /**
     * One rotation slot: the platform key to dispatch and the seconds to wait before the next
     * entry is due.
     */
    public class AdEntry {
        public String platformKey;
        public int delaySeconds;

        public AdEntry(String key, int delay) {
            platformKey = key;
            delaySeconds = delay;
        }
    }
}
