/*
 * Shows a rotating banner ad. It asks the ad server for a banner, may fall back to an SSP request,
 * caches image creatives under the app's files directory, and renders either HTML in a WebView or
 * a cached image flipped between two stacked layouts. setPublisherInfo builds rotationRunnable and
 * startBannerRequest posts it. The runnable verifies media and calls requestBannerApi, whose
 * listener leads through showBanner or requestSsp to rotateImage or renderSsp. Background threads
 * hand their results to Handlers that update the views. scheduleRotation reposts the runnable
 * after rotatetime, releaseResources stops the cycle, and outcomes reach
 * AdListener.onFailedToReceive, where 0 means an ad is shown.
 */
package com.adsdk.core.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mz.common.Flip3dAnimation;
import com.mz.common.MZBtnUtils;
import com.mz.common.MZUtils;
import com.mz.common.MzLog;
import com.mz.common.TraceGPS;
import com.mz.common.listener.AdLinkListener;
import com.mz.common.listener.AdListener;
import com.mz.common.network.Nt;
import com.mz.common.network.data.DataBannerAD;
import com.mz.common.network.data.DataNTBanner;
import com.mz.common.network.data.DataNTSSP;
import com.mz.common.network.request.OnConnectionListener;
import com.mz.common.network.request.RequestBanner;
import com.mz.common.network.request.RequestNTCommon;
import com.mz.common.network.request.RequestSSP;
import com.mz.common.network.request.RequestSimple;
import com.mz.common.om.OMBanner_Native;
import com.mz.common.om.OMBanner_Webview;
import com.mz.common.om.OMCommon;
import com.mz.common.ui.UILoad;
import com.mz.common.utils.AdPreferences;
import com.mz.common.utils.BrowserUtl;
import com.mz.common.utils.DisplayUtil;
import com.mz.common.utils.Viewability;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

public class BannerAdView2 extends FrameLayout {
    /**
     * Static, so it is shared by every instance. It holds the i_request_key of the last SSP click
     * that got a successful response, and sendSspClick skips any click whose key equals it.
     */
    public static String requestKey = "";
    /**
     * Static mode flag shared by every instance. It is "y" while the current ad came from an SSP
     * response and "n" after showBanner. Background colour, impression and click handling, and
     * close button visibility all branch on it.
     */
    private static String sspMode = "n";
    /**
     * Static i_request_key of the last SSP impression URL seen by reportSspImpression. An
     * impression whose key matches it is not sent again, even from another instance.
     */
    public static String impRequestKey = "";
    /**
     * Chunk size for the buffered streams and for the read buffer used when cacheImage downloads
     * an image.
     */
    private final int STREAM_BUFFER_SIZE = 4096;
    /**
     * Written by the image loader threads and read by bitmapHandler on the handler thread. Each
     * decode replaces it, so bitmapHandler sizes and shows whichever image was decoded last.
     */
    private Bitmap imageBitmap;
    private String adKey;
    /**
     * Set by failHandler and cleared when rotateImage or renderSsp starts. While it is true, image
     * taps are swallowed in onTouchEvent and WebView links are blocked through isTouchBlocked.
     */
    private boolean loadFailed;
    private AdLinkListener adLinkListener;
    private UILoad uiLoader;
    private DataNTSSP sspData;
    private OMCommon omCommon;
    /**
     * The most recent network task. Each request method replaces it, so releaseResources cancels
     * only the one held at that moment.
     */
    private Nt networkTask;
    /**
     * Server response for the current banner request, stored before its error code is read. Most
     * display and reporting methods read its first DataBannerAD.
     */
    private DataNTBanner bannerData;
    private Context context = null;
    /**
     * Image placement used by setSize: 1 aligns left, 2 aligns right, and 0 or any other value
     * centres.
     */
    private int alignment = 0;
    private boolean locationEnabled = false;
    /**
     * Runs rotationRunnable on the constructing thread, both for the first request and for each
     * rotation.
     */
    private Handler rotationHandler = new Handler();
    /**
     * Carries rotateImageRunnable and SSP renders from the background threads that finish caching
     * to the constructing thread.
     */
    private Handler viewHandler = new Handler();
    /**
     * Canonical files directory, filled in by a background thread in initialize. Until then it is
     * empty, and image paths built from it start at /mezzo.
     */
    private String canonicalPath = "";
    /**
     * Set by startBannerRequest's handler and cleared by releaseResources. requestBannerApi sends
     * no request while it is false.
     */
    private boolean requested = false;
    /**
     * Banner API URL that rotationRunnable picks from the media type before each request.
     */
    private String urlTag = "";
    /**
     * 0 keeps the banner background transparent. Any other value lets loadHandler apply the ad's
     * bg_color and lets bitmapHandler paint the image's top-left pixel behind the view.
     */
    public int backStretch = 1;
    private Drawable bgDrawable;
    private int displayWidth = 0;
    private int displayHeight = 0;
    private String publisher = "";
    private String media = "";
    private String section = "";
    private String userGender = "";
    private String userAge = "";
    private String account = "";
    private String email = "";
    private String storeUrl = "";
    private String userAgeLevel = "-1";
    private String keyword = "";
    private String external = "";
    /**
     * 0 renders the ad's HTML in webLayout, and any other value renders a cached image. 1 also
     * selects the native OMCommon and the native banner URL.
     */
    private int mediaType = 0;
    /**
     * True until the first showNextAd call. That call skips reloading because rotateImage has just
     * created the web layout with its content.
     */
    private boolean firstWebAd;
    /**
     * Starts true, so the first image appears without the visible second half of the flip.
     * flipRunnable clears it after that first use.
     */
    private boolean skipFlip;
    /**
     * Height in pixels used for media types 2 and 3 in place of the bitmap's own height.
     */
    private int imageHeight;
    private Viewability viewability;
    /**
     * True between the first and second halves of a flip. flipListener posts flipRunnable while it
     * is set and schedules the next rotation once it is cleared.
     */
    private boolean flipping;
    private com.adsdk.core.util.AdViewHolder omSession = null;
    /**
     * Which of the two image layouts faces front. It is swapped each time a full flip, or a
     * skipped second half, ends.
     */
    private boolean frontVisible;
    /**
     * Copy of requestBanner's init argument. rotationRunnable does nothing while it is false.
     */
    private boolean initialized;
    private Runnable rotationRunnable;
    private RelativeLayout image1Layout;
    private RelativeLayout image2Layout;
    private AdListener adListener = null;
    private BannerImageLayout banner1View;
    private BannerImageLayout banner2View;
    private WebAdLayout webLayout;
    /**
     * Result of the media verification call. False makes the first request after
     * startBannerRequest fail with -1000.
     */
    private boolean mediaVerified = true;
    /**
     * getSDKHeight multiplies baseHeightDp by densityDpi / densityBase, so together these give a
     * 50 dp web banner measured against the 160 dpi baseline.
     */
    private int densityBase;
    private int baseHeightDp;
    private boolean showCloseButton;
    /**
     * When true, image taps pass through unhandled and WebView link clicks are blocked.
     */
    private boolean pointLockerMode;
    /**
     * Delay in milliseconds before the single retry after a failed image load. failHandler turns
     * it into whole seconds for rotatetime.
     */
    private long retryInterval;
    /**
     * Set by startBannerRequest and cleared by the next requestBannerApi call that passes the
     * verification check, so mediaVerified is checked once per start.
     */
    private boolean requestPending;
    /**
     * Returned by isCustomClickMode. When true, clicks go to adLinkListener.onClickUrl instead of
     * opening a browser.
     */
    private boolean useAdLink;
    private String adLinkId;
    /**
     * Set while a click is being handled. releaseResources then leaves the current network task
     * uncancelled, and it resets the flag afterwards.
     */
    private boolean clickInProgress;
    /**
     * Set once an ad is drawn and cleared when a rotation starts or resources are released.
     * Viewability impressions and the window-focus check run only while it is set.
     */
    private boolean impressed;
    /**
     * Set by startBannerRequest and cleared by requestBanner and stopBanner. While it is false,
     * rotationRunnable releases everything instead of requesting.
     */
    private boolean isRequested;
    /**
     * No-op progress listener handed to every network task, so no progress UI is shown.
     */
    private Nt.OnProgressbarListener progressListener = new Nt.OnProgressbarListener() {
        public void hide() {
        }

        public void show() {
        }
    };
    /**
     * Maps the banner response to the next step. Error code 1 to 4 reports -300 to -600, and 5
     * goes to SSP when use_ssp is 1 or reports -700 otherwise. Any other non-empty code reports
     * nothing. An empty code or a non-timeout failure gives -200, a timeout gives -2000, and no
     * connection gives -100.
     */
    private OnConnectionListener connectionListener = new OnConnectionListener() {
        public void onInternetNotSupport(Context context, RequestNTCommon request, Message result) {
            BannerAdView2.this.notifyFailed(-100);
        }

        public void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon request, Message result) {
            if (connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                DataNTBanner bannerResponse = (DataNTBanner) request.getResult();
                // Stored before the code is checked, so even a failed response replaces the ad
                // data that later calls read.
                BannerAdView2.this.setAdverInfoBean(bannerResponse);
                if (bannerResponse.getError_code() != null && bannerResponse.getError_code().length() > 0) {
                    String errorCode = bannerResponse.getError_code();
                    if ("0".equals(errorCode)) {
                        String use_ssp = bannerResponse.getUse_ssp();
                        String ad_type = bannerResponse.getAd_type();
                        // ad_type 4 with use_ssp 1 routes this success to the SSP request.
                        // notifyAdType reports the same type as not chargeable.
                        if ("1".equals(use_ssp) && "4".equals(ad_type)) {
                            BannerAdView2.this.requestSsp();
                        } else {
                            BannerAdView2.this.showBanner();
                        }
                    } else if ("1".equals(errorCode)) {
                        BannerAdView2.this.notifyFailed(-300);
                    } else if ("2".equals(errorCode)) {
                        BannerAdView2.this.notifyFailed(-400);
                    } else if ("3".equals(errorCode)) {
                        BannerAdView2.this.notifyFailed(-500);
                    } else if ("4".equals(errorCode)) {
                        BannerAdView2.this.notifyFailed(-600);
                    } else if ("5".equals(errorCode)) {
                        if ("1".equals(bannerResponse.getUse_ssp())) {
                            BannerAdView2.this.requestSsp();
                        } else {
                            BannerAdView2.this.notifyFailed(-700);
                        }
                    }
                } else {
                    BannerAdView2.this.notifyFailed(-200);
                }
            } else if (connection == RequestNTCommon.CONNECTION.TIMEOUT) {
                BannerAdView2.this.notifyFailed(-2000);
            } else {
                BannerAdView2.this.notifyFailed(-200);
            }
        }
    };
    /**
     * Selects the two-layout flip display in bitmapHandler. When false, a single image view is
     * updated in place.
     */
    public boolean flipEnabled = true;
    /**
     * Posted by onBannerResponse, so rotateImage runs on the constructing thread rather than on
     * the background thread that finished caching.
     */
    private Runnable rotateImageRunnable = new Runnable() {
        public void run() {
            BannerAdView2.this.rotateImage(BannerAdView2.this.rotateIndex);
        }
    };
    /**
     * Runs after a cached image is shown, and directly from rotateImage for media type 0. It
     * reports chargeability. For non-zero media types it also starts viewability tracking and
     * sends the impression, either at once or after an OM session starts.
     */
    private Handler bannerHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            BannerAdView2.this.notifyAdType(BannerAdView2.this.bannerData);
            // For media type 0, nothing past the chargeable report happens here.
            if (BannerAdView2.this.getMedia_type() != 0 && BannerAdView2.this.bannerData.getListBannerAD().size() > 0) {
                DataBannerAD data = BannerAdView2.this.bannerData.getListBannerAD().get(0);
                if (data.getViewability_time() > 0 && BannerAdView2.this.viewability != null) {
                    BannerAdView2.this.viewability.request(BannerAdView2.this);
                }
                // Without omCommon, or when verification setup fails, the impression goes out at
                // once. Otherwise it waits for the session to start. The close buttons of the image
                // views are registered; without flipping only banner1View exists.
                if (BannerAdView2.this.omCommon == null) {
                    BannerAdView2.this.sendImpression();
                } else if (BannerAdView2.this.omCommon.setVerification(data.getVerificationList())) {
                    BannerAdView2.this.omCommon.setSessionListener(new OMCommon.SessionListener() {
                        public void onStart(int result) {
                            if (BannerAdView2.this.omCommon != null) {
                                BannerAdView2.this.omCommon.loaded(null);
                                BannerAdView2.this.sendImpression();
                                BannerAdView2.this.omCommon.impression();
                            }
                        }

                        public void onFinish(int result) {
                        }
                    });
                    BannerAdView2.this.omCommon.createOmObject(BannerAdView2.this);
                    // Close buttons are registered so that OM does not count them as covering the
                    // ad.
                    BannerAdView2.this.omCommon.addFriendlyObstruction(BannerAdView2.this.banner1View.closeButton);
                    if (BannerAdView2.this.banner2View != null) {
                        BannerAdView2.this.omCommon.addFriendlyObstruction(BannerAdView2.this.banner2View.closeButton);
                    }
                    BannerAdView2.this.omCommon.sessionStart();
                } else {
                    BannerAdView2.this.sendImpression();
                }
            }
        }
    };
    /**
     * Runs once an SSP ad is on screen, with the DataNTSSP in msg.obj. SSP ads are always reported
     * as chargeable. Image ads (code_type 1) also send the SSP impression and any dsp_imp URL
     * here. Web SSP ads report their impression through the AdStateListener VIEW event instead.
     */
    private Handler sspHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            DataNTSSP sspData = (DataNTSSP) msg.obj;
            BannerAdView2.this.notifyChargeable(true);
            if (1 == Integer.valueOf(sspData.getCode_type())) {
                BannerAdView2.this.reportSspImpression(sspData, "TYPE_IMAGE ssp imp");
                if (sspData.getDsp_imp() != null && !"".equals(sspData.getDsp_imp())) {
                    Message dspMsg = new Message();
                    dspMsg.obj = "Dsp_imp";
                    BannerAdView2.this.sendApiRequest(sspData.getDsp_imp(), dspMsg);
                }
            }
        }
    };
    /**
     * Sets the image views' background colour after an image load. backStretch 0 gives
     * transparent. Banner mode uses the first ad's bg_color and SSP mode uses sspData's, each
     * normalised by MZUtils.checkColorFormat. A missing colour gives transparent, and so does a
     * banner colour that fails to parse. The loader sends to bitmapHandler first on the same
     * looper, so the image views exist when this runs.
     */
    Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            MzLog.d("nBackStrech : " + backStretch);
            if (backStretch != 0) {
                if (sspMode == "n") {
                    MzLog.d("mplus background color");
                    if (bannerData.getListBannerAD().size() > 0) {
                        try {
                            DataBannerAD aData = bannerData.getListBannerAD().get(0);
                            if (aData.getBg_color() != null && !"".equals(aData.getBg_color()) && aData.getBg_color().trim().length() > 0) {
                                String mColor = MZUtils.checkColorFormat(aData.getBg_color());
                                setBannerBackground(Color.parseColor(mColor.trim()));
                                MzLog.d("mplus background color : " + mColor);
                            } else {
                                MzLog.d("mplus background color : TRANSPARENT");
                                setBannerBackground(Color.TRANSPARENT);
                            }
                        } catch (Exception e) {
                            MzLog.d("mplus background color : TRANSPARENT");
                            setBannerBackground(Color.TRANSPARENT);
                        }
                    }
                } else {
                    MzLog.d("ssp background color");
                    if (sspData != null) {
                        if (sspData.getBg_color() != null && !"".equals(sspData.getBg_color()) && sspData.getBg_color().trim().length() > 0) {
                            String mColor = MZUtils.checkColorFormat(sspData.getBg_color());
                            setBannerBackground(Color.parseColor(mColor.trim()));
                            MzLog.d("ssp background color : " + mColor);
                        } else {
                            MzLog.d("ssp background color : TRANSPARENT");
                            setBannerBackground(Color.TRANSPARENT);
                        }
                    } else {
                        MzLog.d("ssp background color : TRANSPARENT");
                        setBannerBackground(Color.TRANSPARENT);
                    }
                }
            } else {
                MzLog.d("nBackStrech 0  : TRANSPARENT");
                setBannerBackground(Color.TRANSPARENT);
            }
        }
    };
    /**
     * Handles an image that could not be loaded or decoded, choosing between one retry and giving
     * up.
     */
    Handler failHandler = new Handler() {
        public void handleMessage(Message msg) {
            // loadFailed true makes the image views and the web layout ignore taps while no ad is on
            // screen.
            loadFailed = true;
            failCount++;
            if (failCount == 1) {
                // Only the first failure retries. retryInterval is in ms and scheduleRotation reads
                // the rotation time as seconds, so the default 2000 retries after 2 s. failCount
                // only ever grows, so every later failure reports -900 and releases the banner.
                bannerData.setRotatetime(Long.toString(retryInterval / 1000));
                scheduleRotation();
            } else {
                notifyFailed(-900);
                releaseResources();
            }
        }
    };
    Bitmap backgroundBitmap = null;
    /**
     * Shows imageBitmap after a successful decode, with the media type in msg.arg1. It computes
     * the display height, builds the drawable, and creates the image views on first use. It then
     * reports success with code 0 and either starts a flip or updates the single view.
     */
    Handler bitmapHandler = new Handler() {

        public void handleMessage(Message msg) {
            int mediaType = msg.arg1;
            int rotateIndex = msg.arg2;
            if (backStretch != 0) {
                setBackGround(imageBitmap);
            }
            // Scales the height so the image spans the shorter screen side. A 320x50 bitmap on a
            // 1080x1920 display gives screenWidth 1080, rate 3.375 and bHeight 168. A 1440x200
            // bitmap gives rate 1.333 and bHeight 150. A bitmap only 100 px wide or less keeps its
            // height when narrower than the screen.
            int bWidth = imageBitmap.getWidth();
            int bHeight = imageBitmap.getHeight();
            // Media types 2 and 3 size against a fixed box 640 wide and imageHeight high instead
            // of against the bitmap.
            if (mediaType == 2 || mediaType == 3) {
                bWidth = 640;
                bHeight = imageHeight;
            }
            int sWidth = displayWidth;
            int sHeight = displayHeight;
            // Takes the shorter side, so the width is the portrait width in either orientation.
            int screenWidth = sHeight < sWidth ? sHeight : sWidth;
            if (bWidth < screenWidth) {
                if (imageBitmap.getWidth() > 100) {
                    float rate = (float) screenWidth / (float) bWidth;
                    bHeight = (int) (bHeight * rate);
                }
            } else if (bWidth > screenWidth) {
                float rate = (float) bWidth / (float) screenWidth;
                bHeight = (int) (bHeight / rate);
            }
            // For media types 2 and 3 the drawable is only the bitmap's top-left pixel stretched
            // to displayWidth by imageHeight, which is a solid colour. Other types show the whole
            // bitmap.
            if (mediaType == 2 || mediaType == 3) {
                bgDrawable = createScaledDrawable(imageBitmap, displayWidth, imageHeight);
            } else {
                bgDrawable = new BitmapDrawable(imageBitmap);
            }
            // Both image views wrap image1Layout and image2Layout. They are created on first use,
            // kept afterwards, and resized for every new image.
            if (flipEnabled) {
                if (banner1View == null) {
                    if (image1Layout == null) {
                        image1Layout = getImage1();
                    }
                    banner1View = new BannerImageLayout(context, null, image1Layout, null, "", "", screenWidth, bHeight, null);
                    banner1View.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    addView(banner1View);
                }
                if (banner2View == null) {
                    if (image2Layout == null) {
                        image2Layout = getImage2();
                    }
                    banner2View = new BannerImageLayout(context, null, image2Layout, null, "", "", screenWidth, bHeight, null);
                    banner2View.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    addView(banner2View);
                }
                banner1View.setSize(screenWidth, bHeight);
                banner2View.setSize(screenWidth, bHeight);
                if (loadingImage != null && loadingImage.getVisibility() == View.VISIBLE) {
                    loadingImage.setVisibility(View.GONE);
                }
                // 0 is the success report. impressed lets viewability impressions fire for this
                // ad.
                notifyFailed(0);
                impressed = true;
                // First half of a flip, which turns the front layout from 0 to 90 degrees.
                // flipListener then runs flipRunnable for the second half, and that is where the
                // new image is set.
                startFlip(0, 90);
            } else {
                if (banner1View == null) {
                    banner1View = new BannerImageLayout(context, bgDrawable, image1Layout, null, "", "", screenWidth, bHeight, null);
                    banner1View.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    addView(banner1View);
                }
                banner1View.setSize(screenWidth, bHeight);
                if (loadingImage != null && loadingImage.getVisibility() == View.VISIBLE) {
                    loadingImage.setVisibility(View.GONE);
                }
                notifyFailed(0);
                impressed = true;
                // Without flipping, the next rotation is scheduled right away and the image is
                // replaced in place.
                scheduleRotation();
                banner1View.setImage(bgDrawable);
            }
        }
    };
    private int rotateIndex = 0;
    /**
     * Last delay in milliseconds computed by scheduleRotation; 10000 when rotatetime is empty.
     */
    private int rotateDelay = 10000;
    private ImageView loadingImage = null;
    /**
     * Ends both halves of a flip. After the first half (flipping true), it posts flipRunnable on
     * image1Layout so the second half starts outside this animation callback. After the second
     * half, it swaps frontVisible and schedules the next rotation.
     */
    private Animation.AnimationListener flipListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            if (flipping) {
                image1Layout.post(flipRunnable);
            } else {
                if (frontVisible) {
                    frontVisible = false;
                } else {
                    frontVisible = true;
                }
                scheduleRotation();
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };
    /**
     * Second half of a flip. The back layout gets bgDrawable, becomes the only visible layout and
     * turns from -90 to 0 degrees. While frontVisible is true and skipFlip is still set, the first
     * image is shown without this animation, and frontVisible is swapped and rotation scheduled
     * right here.
     */
    private Runnable flipRunnable = new Runnable() {
        public void run() {
            float centerX = image1Layout.getWidth() / 2.0f;
            float centerY = image1Layout.getHeight() / 2.0f;
            Flip3dAnimation rotation;
            if (frontVisible) {
                if (banner2View != null) {
                    banner2View.setImage(bgDrawable);
                    banner2View.bringToFront();
                }
                image1Layout.setVisibility(View.GONE);
                image2Layout.setVisibility(View.VISIBLE);
                image2Layout.bringToFront();
                rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
            } else {
                if (banner1View != null) {
                    banner1View.setImage(bgDrawable);
                    banner1View.bringToFront();
                }
                image2Layout.setVisibility(View.GONE);
                image1Layout.setVisibility(View.VISIBLE);
                image1Layout.bringToFront();
                rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
            }
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            rotation.setAnimationListener(flipListener);
            // Cleared before the animation starts, so flipListener treats its end as the end of
            // the whole flip.
            flipping = false;
            if (frontVisible) {
                if (!skipFlip) {
                    image2Layout.startAnimation(rotation);
                } else {
                    skipFlip = false;
                    if (frontVisible) {
                        frontVisible = false;
                    } else {
                        frontVisible = true;
                    }
                    scheduleRotation();
                }
            } else {
                image1Layout.startAnimation(rotation);
            }
        }
    };
    private int failCount;

    /**
     * Sets the defaults the rest of the class relies on. initialize then reads the location
     * setting and the files directory on a background thread. No ad is requested until
     * setPublisherInfo and startBannerRequest have run.
     */
    public BannerAdView2(Context ctx, int backStrech, int align, int media_type) {
        super(ctx);
        this.loadFailed = false;
        this.flipping = true;
        this.webLayout = null;
        this.frontVisible = true;
        this.initialized = true;
        this.rotationRunnable = null;
        this.image1Layout = null;
        this.image2Layout = null;
        this.banner1View = null;
        this.banner2View = null;
        this.adLinkId = "";
        this.clickInProgress = false;
        this.impressed = false;
        this.firstWebAd = true;
        this.skipFlip = true;
        this.imageHeight = 100;
        this.densityBase = 160;
        this.baseHeightDp = 50;
        this.showCloseButton = true;
        this.pointLockerMode = false;
        this.retryInterval = 2000;
        this.requestPending = false;
        this.useAdLink = false;
        this.isRequested = false;
        this.mediaType = media_type;
        this.backStretch = backStrech;
        this.alignment = align;
        initialize(ctx);
    }

    /**
     * Every outcome goes through onFailedToReceive: 0 when an ad is shown, 3 on a click, and
     * negative codes for failures. Any non-zero code also destroys the viewability tracker, so a
     * click ends tracking for the current ad. Without a listener the code is only logged.
     */
    private void notifyFailed(int code) {
        MzLog.d("onFailedToReceive : " + code);
        if (code != 0 && viewability != null) {
            viewability.destroy();
            viewability = null;
        }
        if (adListener != null) {
            adListener.onFailedToReceive(this, code);
        } else {
            MzLog.d("mAdListner is null");
        }
    }

    /**
     * Reads the location setting and the files directory off the constructing thread. The handler
     * h, created on the constructing thread, then starts GPS tracing there when location is
     * enabled.
     */
    private void initialize(final Context ctx) {
        context = ctx;
        uiLoader = new UILoad();
        final Handler h = new Handler() {
            public void dispatchMessage(Message msg) {
                if (locationEnabled) {
                    TraceGPS.GetDeviceLocation(context);
                }
                super.dispatchMessage(msg);
            }
        };
        new Thread(new Runnable() {
            public void run() {
                String locUse = com.adsdk.core.util.AdUtils.getInstance().getLocationSetting(ctx);
                if (locUse != null && "1".equals(locUse)) {
                    locationEnabled = true;
                }
                try {
                    canonicalPath = context.getFilesDir().getCanonicalPath();
                } catch (Exception e) {
                    if (MzLog.ISLOG) {
                        e.printStackTrace();
                    }
                }
                h.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Records the key, refreshes the display size used to size images, and builds
     * rotationRunnable. The request itself waits for startBannerRequest.
     */
    private void loadAd(String adKey) {
        this.adKey = adKey;
        updateScreenSize();
        requestBanner(true, adKey);
    }

    /**
     * Pixel size of the default display in its current orientation. bitmapHandler uses the smaller
     * of the two values.
     */
    public void updateScreenSize() {
        WindowManager winMan = (WindowManager) context.getSystemService("window");
        Display dis = winMan.getDefaultDisplay();
        displayWidth = dis.getWidth();
        displayHeight = dis.getHeight();
    }

    /**
     * Ends any running OM session before a new ad is shown. It creates a native OM helper for
     * media type 1 or a WebView helper otherwise, and only when the ad's isomsdk is non-zero. With
     * isomsdk 0, omCommon stays null and impressions go out without OM.
     */
    private void refreshOmSdk(DataBannerAD item) {
        MzLog.e("omsdk : Check alive!");
        if (omCommon != null) {
            MzLog.e("omsdk : omsdk is alive ");
            omCommon.sessionFinish();
            MzLog.e("omsdk : omsdk is finish ");
            omCommon = null;
        } else {
            MzLog.e("omsdk : omsdk is gone ");
        }
        if (item.getIsomsdk() != 0) {
            if (mediaType == 1) {
                omCommon = new OMBanner_Native(context);
            } else {
                omCommon = new OMBanner_Webview(context);
            }
            MzLog.e("omsdk : omsdk used");
        } else {
            MzLog.e("omsdk : omsdk not used");
        }
    }

    /**
     * Prepares, but does not post, the runnable that performs each banner request. It creates
     * fresh image layouts, clears isRequested and captures key. startBannerRequest posts the
     * runnable, and scheduleRotation reposts it after each ad.
     */
    public void requestBanner(boolean init, final String key) {
        this.initialized = init;
        image1Layout = new RelativeLayout(context);
        image2Layout = new RelativeLayout(context);
        isRequested = false;
        rotationRunnable = new Runnable() {
            public void run() {
                // Cleared at the start of every cycle, so viewability for the previous ad cannot
                // report until the new ad is drawn.
                impressed = false;
                if (isRequested) {
                    // With init false the runnable does nothing and reports nothing.
                    if (initialized) {
                        if (MZUtils.isForeground(context)) {
                            if (MZUtils.isOnline(context)) {
                                MzLog.log("Initalize");
                                // The previous ad's tracker is dropped before the next request.
                                if (viewability != null) {
                                    viewability.destroy();
                                    viewability = null;
                                }
                                if (mediaType == 1) {
                                    urlTag = com.adsdk.core.request.AdConfig.getInstance().getNativeBannerUrl(context);
                                } else {
                                    urlTag = com.adsdk.core.request.AdConfig.getInstance().getWebBannerUrl(context);
                                }
                                // Config is loaded and the media is verified before every request.
                                // If the verification call itself fails, a timeout reports -2000
                                // and anything else -200. A negative result is passed on through
                                // mediaVerified.
                                com.adsdk.core.util.AdUtils.getInstance().loadConfig(new Handler(), getContext(), new com.adsdk.core.util.AdUtils.ConfigListener() {
                                    public void onLoaded(String result) {
                                        com.adsdk.core.util.AdUtils.getInstance().verifyMedia(context, publisher, media, section, mediaType, key, new com.adsdk.core.util.AdUtils.RequestListener() {
                                            public void onResult(boolean flag) {
                                                mediaVerified = flag;
                                                requestBannerApi(urlTag, key);
                                            }

                                            public void onFailed(RequestNTCommon.CONNECTION connection) {
                                                if (connection == RequestNTCommon.CONNECTION.TIMEOUT) {
                                                    notifyFailed(-2000);
                                                } else {
                                                    notifyFailed(-200);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                // Offline: reports -100 and cancels the pending rotation, so the
                                // banner stays stopped until startBannerRequest runs again.
                                notifyFailed(-100);
                                if (rotationHandler != null) {
                                    rotationHandler.removeCallbacks(rotationRunnable);
                                }
                            }
                        } else {
                            // App not in the foreground: reports -8000 and releases everything.
                            notifyFailed(-8000);
                            MzLog.d("비정상!!!!!!!!!!!!!");
                            releaseResources();
                        }
                    }
                } else {
                    MzLog.d("외부 isCall = false으로 정지");
                    releaseResources();
                }
            }
        };
    }

    /**
     * Downloads the ad image on a background thread when both its path and its name are valid,
     * then continues with onBannerResponse on that thread. When either is invalid, nothing happens
     * and nothing is reported.
     */
    private void cacheBannerImage(final DataBannerAD ad) {
        if (ad != null && com.adsdk.core.util.AdUtils.getInstance().isValid(ad.getImg_path()) && com.adsdk.core.util.AdUtils.getInstance().isValid(ad.getImg_name())) {
            new Thread(new Runnable() {
                public void run() {
                    cacheImage(ad.getImg_path(), ad.getImg_name(), false);
                    onBannerResponse();
                }
            }).start();
        }
    }

    /**
     * Caches an SSP image under the last path segment of its URL, then posts renderSsp for it.
     */
    private void cacheSspImage(final DataNTSSP sspData) {
        if (sspData != null && com.adsdk.core.util.AdUtils.getInstance().isValid(sspData.getImg_path())) {
            new Thread(new Runnable() {
                public void run() {
                    // A path ending a/b/img.jpg gives img.jpg. split drops trailing empty strings,
                    // so a path ending a/b/ gives b.
                    String[] imgURL = sspData.getImg_path().split("/");
                    final String imgName = imgURL[imgURL.length - 1];
                    cacheImage(sspData.getImg_path(), imgName, true);
                    postRenderSsp(sspData, imgName);
                }
            }).start();
        }
    }

    /**
     * Runs onBannerResponse off the calling thread. This is the path for media type 0, which needs
     * no cached image.
     */
    private void runBannerResponse() {
        new Thread(new Runnable() {
            public void run() {
                onBannerResponse();
            }
        }).start();
    }

    /**
     * Continues a non-SSP banner. Media type 0 goes straight to onBannerResponse, and other types
     * first cache the first ad's image. An empty ad list for a non-zero media type reports -700.
     * sspMode is reset to "n" in every case, including when this runs as the SSP fallback.
     */
    private void showBanner() {
        if (getMedia_type() == 0) {
            runBannerResponse();
        } else if (bannerData.getListBannerAD().size() > 0) {
            DataBannerAD item = bannerData.getListBannerAD().get(0);
            // An empty image path skips caching, and then nothing further happens for this
            // response.
            if (item.getImg_path().toString() != null && item.getImg_path().length() > 0) {
                cacheBannerImage(item);
            }
        } else {
            notifyFailed(-700);
        }
        sspMode = "n";
    }

    /**
     * Shows an SSP response. Rotation is switched off by setting rotatetime to 0, so the SSP ad
     * stays until a new request. Image ads (code_type 1) are cached and then rendered, and other
     * types render directly from their markup. An image ad without an image path renders nothing.
     * Returns true in every case.
     */
    private boolean handleSspResponse(DataNTSSP item) {
        int codeType = Integer.valueOf(item.getCode_type());
        if (bannerData != null) {
            bannerData.setRotatetime("0");
        }
        if (1 == codeType) {
            if (item.getImg_path() != null && !"".equals(item.getImg_path())) {
                cacheSspImage(item);
            }
        } else {
            postRenderSsp(item, "");
        }
        sspData = item;
        sspMode = "y";
        return true;
    }

    /**
     * Builds the SSP query on a background thread and sends it from the constructing thread. A
     * response with error_code 0 is shown. Otherwise, or on a failed connection, banner error_code
     * 5 reports -700 and any other code falls back to showBanner. A failure while building the
     * query also falls back to showBanner.
     */
    private void requestSsp() {
        final Handler successHandler = new Handler() {
            public void dispatchMessage(Message msg) {
                networkTask = new Nt(getContext(), new Handler(), true, false);
                networkTask.setProgressbarListener(progressListener);
                RequestSSP requestSSP = new RequestSSP(getContext(), String.valueOf(msg.obj),null);
                requestSSP.setConnectionListener(new OnConnectionListener() {
                    public void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon request, Message result) {
                        if (connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                            DataNTSSP sspResponse = (DataNTSSP) request.getResult();
                            if (sspResponse.getError_code().equalsIgnoreCase("0")) {
                                handleSspResponse(sspResponse);
                            } else if (bannerData.getError_code().equalsIgnoreCase("5")) {
                                notifyFailed(-700);
                            } else {
                                showBanner();
                            }
                        } else if (bannerData.getError_code().equalsIgnoreCase("5")) {
                            notifyFailed(-700);
                        } else {
                            showBanner();
                        }
                    }

                    // A missing connection on the SSP request neither reports a failure nor shows
                    // a banner.
                    public void onInternetNotSupport(Context context, RequestNTCommon request, Message msg) {
                    }
                });
                networkTask.request(requestSSP);
                super.dispatchMessage(msg);
            }
        };
        final Handler failureHandler = new Handler() {
            public void dispatchMessage(Message msg) {
                showBanner();
                super.dispatchMessage(msg);
            }
        };
        new Thread(new Runnable() {
            public void run() {
                try {
                    MzLog.d("★★★★★★★SSP");
                    Message msg = new Message();
                    // The query carries the view's current width and height, which are 0 before
                    // the view is laid out.
                    msg.obj = com.adsdk.core.request.AdConfig.getInstance().getSspUrl(getContext()) + new com.adsdk.core.request.AdRequestBuilder(getContext()).buildSspQuery(userAge, email, account, userGender, publisher, media, section, String.valueOf(mediaType), adKey, String.valueOf(getWidth()), String.valueOf(getHeight()),storeUrl,userAgeLevel,keyword,external);
                    successHandler.sendMessage(msg);
                } catch (Exception e) {
                    failureHandler.sendEmptyMessage(0);
                    if (MzLog.ISLOG) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the banner request that connectionListener handles. It reports -1000 when media
     * verification failed on the first request after startBannerRequest. Once releaseResources has
     * cleared requested, it cancels the pending rotation instead of sending. The query is built on
     * a background thread, and a failure there reports -200.
     */
    public void requestBannerApi(final String api, final String key) {
        if (requestPending && !mediaVerified) {
            notifyFailed(-1000);
        } else {
            // Clearing it here makes later rotations skip the verification check.
            requestPending = false;
            if (!requested) {
                rotationHandler.removeCallbacks(rotationRunnable);
                return;
            }
            final Handler successHandler = new Handler() {
                public void dispatchMessage(Message msg) {
                    networkTask = new Nt(getContext(), new Handler(), false, false);
                    networkTask.setProgressbarListener(progressListener);
                    RequestBanner request = new RequestBanner(getContext(), String.valueOf(msg.obj),null);
                    request.setConnectionListener(connectionListener);
                    networkTask.request(request);
                    super.dispatchMessage(msg);
                }
            };
            final Handler failureHandler = new Handler() {
                public void dispatchMessage(Message msg) {
                    notifyFailed(-200);
                    super.dispatchMessage(msg);
                }
            };
            new Thread(new Runnable() {
                public void run() {
                    try {
                        MzLog.d("★★★★★★★Banner");
                        Message msg = new Message();
                        // api is the URL chosen in rotationRunnable; the targeting fields set
                        // through the public setters are appended to it.
                        msg.obj = api + new com.adsdk.core.request.AdRequestBuilder(context).buildBannerQuery(userAge, email, account, userGender, publisher, media, section, String.valueOf(mediaType), key, String.valueOf(getWidth()), String.valueOf(getHeight()),storeUrl,userAgeLevel,keyword,external);
                        successHandler.sendMessage(msg);
                    } catch (Exception e) {
                        if (MzLog.ISLOG) {
                            e.printStackTrace();
                        }
                        failureHandler.sendEmptyMessage(0);
                    }
                }
            }).start();
        }
    }

    public int getnBackStrech() {
        return backStretch;
    }

    public void setnBackStrech(int nBackStrech) {
        backStretch = nBackStrech;
    }

    /**
     * Stores the publisher, media and section ids, which also name the image cache directory, and
     * prepares the first request with the key "java".
     */
    public void setPublisherInfo(String Publisher, String Media, String Section) {
        publisher = Publisher;
        media = Media;
        section = Section;
        loadAd("java");
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getUserAge() {
        return userAge;
    }

    public String getUserGender() {
        return userGender;
    }

    /**
     * A null listener is ignored, so the current listener cannot be cleared this way.
     */
    public void setAdListener(AdListener listener) {
        if (listener != null) {
            adListener = listener;
        }
    }

    /**
     * Returns a new random UUID on every call.
     */
    public String getUUIDKey() {
        UUID id = UUID.randomUUID();
        return id.toString();
    }

    public String getA_publisher() {
        return publisher;
    }

    public String getA_media() {
        return media;
    }

    public String getA_section() {
        return section;
    }

    public int getMedia_type() {
        return mediaType;
    }

    public int getM_displayWith() {
        return displayWidth;
    }

    public int getM_displayHeight() {
        return displayHeight;
    }

    public String getURL_TAG() {
        return urlTag;
    }

    public String getCANONICAL_PATH() {
        return canonicalPath;
    }

    public Runnable getmRunnable() {
        return rotationRunnable;
    }

    public RelativeLayout getImage1() {
        return image1Layout;
    }

    public RelativeLayout getImage2() {
        return image2Layout;
    }

    public AdListener getmAdListener() {
        return adListener;
    }

    /**
     * Stores "1" or "0" under the given preference off the calling thread.
     */
    public void setLoaction(final boolean locationEnabled) {
        new Thread(new Runnable() {
            public void run() {
                String isLocation = "0";
                if (locationEnabled) {
                    isLocation = "1";
                }
                com.adsdk.core.util.AdUtils.getInstance().savePreference(context, "Loaction", "Loaction", isLocation);
            }
        }).start();
    }

    /**
     * Same pattern as setLoaction: stores "1" or "0" on a background thread.
     */
    public void setPakageInfo(final boolean pakageEnabled) {
        new Thread(new Runnable() {
            public void run() {
                String isPakage = "0";
                if (pakageEnabled) {
                    isPakage = "1";
                }
                com.adsdk.core.util.AdUtils.getInstance().savePreference(context, "Pakage", "Pakage", isPakage);
            }
        }).start();
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccount() {
        return account;
    }

    public String getMail() {
        return email;
    }

    /**
     * Clearing isRequested makes any rotationRunnable that still runs release everything instead
     * of requesting.
     */
    public void stopBanner() {
        com.adsdk.core.util.AdUtils.getInstance().writeLog(context, "외부 호출 띠배너 정지");
        isRequested = false;
        releaseResources();
    }

    /**
     * Stops the rotation cycle and tears down tracking. It cancels the network task unless a click
     * is in progress, removes the pending rotation, stops GPS tracing when location is on,
     * finishes the OM session and destroys viewability. Clearing requested makes the next
     * requestBannerApi return without sending. The views are left as they are.
     */
    private void releaseResources() {
        if (!clickInProgress && networkTask != null) {
            networkTask.cancel(true);
        }
        if (rotationHandler != null) {
            rotationHandler.removeCallbacks(getmRunnable());
            if (locationEnabled) {
                TraceGPS.GpsTraceStop();
            }
        }
        if (omCommon != null) {
            omCommon.sessionFinish();
            omCommon = null;
        }
        MzLog.log("onDestroy");
        if (viewability != null) {
            viewability.destroy();
            viewability = null;
        }
        clickInProgress = false;
        impressed = false;
        requested = false;
    }

    /**
     * Restarts the viewport check for a banner-mode ad that is drawn and still has an unsent
     * viewability impression. reportViewability clears the API URL after sending, so after one
     * report this does nothing for that ad.
     */
    private void checkViewability() {
        if (sspMode == "n" && impressed && bannerData != null && bannerData.getListBannerAD() != null && bannerData.getListBannerAD().size() > 0) {
            DataBannerAD ad = bannerData.getListBannerAD().get(0);
            if (ad.getViewability_time() > 0 && ad.getViewability_imp_api() != null && !"".equals(ad.getViewability_imp_api())) {
                if (viewability != null) {
                    viewability.setViewLoadingTime(0);
                    if (ad.getViewability_time() > 0) {
                        viewability.setImpressionCheckTime(ad.getViewability_time());
                    }
                    com.adsdk.core.util.AdUtils.getInstance().writeLog(context, "banner mzva");
                    viewability.getViewPercentCheck();
                }
            }
        }
    }

    /**
     * Regaining window focus re-runs the viewability check for the current ad.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            checkViewability();
        }
    }

    /**
     * Starts the request cycle when the app is in the foreground, otherwise reports -8000. A
     * background thread checks for a stored ad_id. The handler then sets the request flags and
     * posts rotationRunnable after 100 ms, first asking for an ad id when none is stored.
     * rotationRunnable is built by requestBanner, so setPublisherInfo has to run first.
     */
    public void startBannerRequest() {
        impressed = false;
        com.adsdk.core.util.AdUtils.getInstance().writeLog(context, "외부요청 띠배너 시작");
        if (MZUtils.isForeground(context)) {
            final Handler handler = new Handler() {
                public void dispatchMessage(Message msg) {
                    Boolean isAvailable = (Boolean) msg.obj;
                    isRequested = true;
                    if (isAvailable) {
                        if (rotationHandler != null) {
                            rotationHandler.removeCallbacks(rotationRunnable);
                            rotationHandler.postDelayed(rotationRunnable, 100);
                        }
                    } else {
                        com.adsdk.core.util.AdUtils.getInstance().requestAdId(context);
                        if (rotationHandler != null) {
                            rotationHandler.removeCallbacks(rotationRunnable);
                            rotationHandler.postDelayed(rotationRunnable, 100);
                        }
                    }
                    clickInProgress = false;
                    requested = true;
                    requestPending = true;
                    super.dispatchMessage(msg);
                }
            };
            new Thread(new Runnable() {
                public void run() {
                    Message msg = new Message();
                    // Whether an ad id is already stored decides if one is requested before the
                    // first call.
                    msg.obj = new AdPreferences(context).exist("ad_id");
                    handler.sendMessage(msg);
                }
            }).start();
        } else {
            notifyFailed(-8000);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Downloads img_path into the image cache directory as img_name unless an unexpired file of
     * that name is already there. It runs for SSP images, when there is no banner data, or for
     * non-zero media types, so a media type 0 banner caches nothing. The whole body is read into
     * memory before writing. Any failure is only logged, so the later load finds no file and
     * fails.
     */
    public void cacheImage(String img_path, String img_name, boolean isSspImage) {
        if (isSspImage || bannerData == null || getMedia_type() != 0) {
            if (img_path != null && img_path.length() > 0) {
                String fileName = img_name.trim();
                // Cache layout: the files directory, then mezzo, publisher, media, section and
                // image.
                String dir = canonicalPath + "/mezzo/" + publisher + "/" + media + "/" + section + "/image";
                File[] lstFiles = new File(dir).listFiles();
                boolean found = false;
                if (lstFiles != null) {
                    for (int i = 0; i < lstFiles.length; i++) {
                        // Expired files are deleted during the scan and count as missing. The scan
                        // stops at the first case-insensitive name match, so files after that match
                        // are not checked on this call.
                        if (isExpired(lstFiles[i].getName())) {
                            File f = new File(dir, lstFiles[i].getName());
                            f.delete();
                            continue;
                        }
                        if (lstFiles[i] != null && lstFiles[i].getName().equalsIgnoreCase(fileName)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    try {
                        // Rejects names such as ../x that would resolve outside the cache
                        // directory.
                        if (!isInsideDir(new File(dir), new File(dir, fileName))) {
                            throw new IOException("Invalid image name: " + fileName);
                        }
                        URL url = new URL(img_path);
                        URLConnection conn = url.openConnection();
                        conn.setRequestProperty("User-Agent", com.adsdk.core.util.AdUtils.getInstance().getUserAgent());
                        // Allows 4 s to connect and 3 s between reads.
                        conn.setConnectTimeout(4000);
                        conn.setReadTimeout(3000);
                        InputStream in = conn.getInputStream();
                        BufferedInputStream bufIn = new BufferedInputStream(in, STREAM_BUFFER_SIZE);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        BufferedOutputStream bufOut = new BufferedOutputStream(out, STREAM_BUFFER_SIZE);
                        copyStream(bufIn, bufOut);
                        bufOut.flush();
                        byte[] response = out.toByteArray();
                        File mediaFile = new File(dir);
                        mediaFile.mkdirs();
                        File saveFile = new File(mediaFile, fileName);
                        // An existing file is kept, and no new end time is stored for it.
                        if (!saveFile.isFile()) {
                            saveFile.createNewFile();
                            FileOutputStream fos = new FileOutputStream(saveFile.getAbsolutePath());
                            fos.write(response);
                            fos.close();
                            // The end time comes from the first banner ad's end_datetime, or is
                            // set 7 days ahead when that is empty.
                            if (bannerData.getListBannerAD().size() > 0) {
                                DataBannerAD imgData = bannerData.getListBannerAD().get(0);
                                if (imgData.getEnd_datetime() != null && !"".equals(imgData.getEnd_datetime())) {
                                    saveEndTime(fileName, imgData.getEnd_datetime());
                                } else {
                                    Calendar c = Calendar.getInstance();
                                    c.add(Calendar.DATE, 7);
                                    // end times are kept in seconds
                                    saveEndTime(fileName, String.valueOf(c.getTimeInMillis() / 1000));
                                }
                            }
                        }
                        bufIn.close();
                        bufOut.close();
                    } catch (Exception e) {
                        if (MzLog.ISLOG) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The separator
     * appended to the base stops a sibling such as /x/image2/a from counting as inside /x/image.
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Copies until read returns -1. Neither stream is closed here.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] bytes = new byte[STREAM_BUFFER_SIZE];
        while (true) {
            int count = is.read(bytes);
            if (count != -1) {
                os.write(bytes, 0, count);
            } else {
                return;
            }
        }
    }

    /**
     * Runs on a background thread after caching. Error code 0 posts rotateImageRunnable to show
     * the ad. Codes 1 to 5 report -300 to -700, and any other non-zero code reports nothing, but
     * every non-zero code cancels the pending rotation. An empty code does nothing, and missing
     * bannerData reports -700.
     */
    public void onBannerResponse() {
        if (bannerData != null) {
            String errCode = bannerData.getError_code();
            if (errCode != null && errCode.length() > 0) {
                if (bannerData.getError_code().equalsIgnoreCase("0")) {
                    viewHandler.post(rotateImageRunnable);
                } else {
                    if (errCode.equalsIgnoreCase("1")) {
                        notifyFailed(-300);
                    } else if (errCode.equalsIgnoreCase("2")) {
                        notifyFailed(-400);
                    } else if (errCode.equalsIgnoreCase("3")) {
                        notifyFailed(-500);
                    } else if (errCode.equalsIgnoreCase("4")) {
                        notifyFailed(-600);
                    } else if (errCode.equalsIgnoreCase("5")) {
                        notifyFailed(-700);
                    }
                    if (rotationHandler != null) {
                        rotationHandler.removeCallbacks(getmRunnable());
                    }
                }
            }
        } else {
            notifyFailed(-700);
        }
    }

    /**
     * Moves renderSsp onto the constructing thread from the caching thread that calls this.
     */
    public void postRenderSsp(final DataNTSSP ntssp, final String imageName) {
        viewHandler.post(new Runnable() {
            public void run() {
                renderSsp(rotateIndex, ntssp, imageName);
            }
        });
    }

    /**
     * ad_type 4, the type that routes to SSP, is reported as not chargeable, and any other
     * non-empty type as chargeable. Null data or an empty type reports nothing.
     */
    private void notifyAdType(DataNTBanner nBannerData) {
        if (nBannerData != null) {
            String ad_type = nBannerData.getAd_type();
            if (ad_type != null && ad_type.length() > 0) {
                if (ad_type.equalsIgnoreCase("4")) {
                    notifyChargeable(false);
                } else {
                    notifyChargeable(true);
                }
            }
        }
    }

    private void notifyChargeable(boolean isChargeable) {
        if (adListener != null) {
            adListener.onChargeableBannerType(this, isChargeable);
        }
    }

    /**
     * Sends a tracking request to url without waiting and logs the outcome. result.obj is read as
     * a String label for the logs, and the message travels with the request. It replaces
     * networkTask, so a later releaseResources cancels this request rather than an earlier one.
     */
    public void sendApiRequest(String url, final Message result) {
        final String apiType = (String) result.obj;
        MzLog.d("sendapi -> api type : " + apiType);
        networkTask = new Nt(getContext(), new Handler(), false, false);
        networkTask.setProgressbarListener(progressListener);
        RequestSimple request = new RequestSimple(getContext(), url,result);
        request.setConnectionListener(new OnConnectionListener() {
            public void onInternetNotSupport(Context context, RequestNTCommon request, Message result) {
                MzLog.d(apiType + " : onInternetNotSupport");
            }

            public void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon request, Message result) {
                if (connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                    MzLog.d("sendapi " + apiType + " : success");
                    MzLog.d("sendapi url" + url + " : success");
                } else {
                    MzLog.d("sendapi " + apiType + " : fail");
                }
            }
        });
        networkTask.request(request);
    }

    /**
     * Sends the viewability impression once. The API URL is cleared on the data object after
     * sending, so later calls only log a pass. Exceptions are swallowed.
     */
    private void reportViewability(final DataBannerAD data, String result) {
        try {
            MzLog.d("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
            MzLog.d("★ getViewability_imp_api : " + data.getViewability_imp_api());
            MzLog.d("★ getViewability_time : " + data.getViewability_time());
            if (data.getViewability_imp_api() != null && !"".equals(data.getViewability_imp_api())) {
                Message msg = new Message();
                msg.obj = result;
                sendApiRequest(data.getViewability_imp_api(), msg);
                Log.d("MZ", "banner mzva ok");
                data.setViewability_imp_api("");
            } else {
                Log.d("MZ", "banner mzva ok pass");
            }
            MzLog.d("★ getViewability_imp_api 요청 후 제거 : " + data.getViewability_imp_api());
            MzLog.d("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
        } catch (Exception e) {
        }
    }

    /**
     * 노출 리포트
     */
    private void reportSspImpression(final DataNTSSP data, String result) {
        // The impression is sent only when its i_request_key differs from the last one seen. That
        // key is held in the static impRequestKey across all instances. The key is saved either way and
        // ssp_imp is then cleared, so a second call with the same data object sends nothing.
        try {
            if (data.getSsp_imp() != null && !"".equals(data.getSsp_imp())) {
                Uri uri = Uri.parse(data.getSsp_imp());
                String request_key = uri.getQueryParameter("i_request_key");
                MzLog.d("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
                MzLog.d("★ SAVEIMPREQUESTKEY : " + impRequestKey);
                MzLog.d("★ requestkey : " + request_key);
                if (!impRequestKey.equals(request_key)) {
                    MzLog.d("★ requestkey가 다름 ssp imp 발생");
                    Message msg = new Message();
                    msg.obj = result;
                    sendApiRequest(data.getSsp_imp(), msg);
                } else {
                    MzLog.d("★ 동일 requestkey ssp imp이므로 미발생");
                }
                impRequestKey = request_key;
                MzLog.d("★ request key save");
                MzLog.d("★ SAVEIMPREQUESTKEY : " + impRequestKey);
                MzLog.d("★ requestkey : " + request_key);
                MzLog.d("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
                data.setSsp_imp("");
            }
        } catch (Exception e) {
        }
    }

    /**
     * 기본 배너 이미지 로드
     */
    private void loadLocalImage(final String name, final int mediaType, final int rotateIndex) {
        // Decodes the cached file on a background thread. A missing file, or one outside the cache
        // directory, leaves isFailed set and goes to failHandler. A file that does not decode is
        // deleted and also fails. On success, three messages follow in order: bitmapHandler shows
        // the image, loadHandler sets the background, and bannerHandler sends the impression.
        try {
            new Thread(new Runnable() {
                public void run() {
                    boolean isFailed = true;
                    try {
                        String imageDir = canonicalPath + "/mezzo/" + publisher + "/" + media + "/" + section + "/image";
                        String path = imageDir + "/" + name;
                        File dir = new File(path);
                        if (dir.exists() && !path.equals("") && isInsideDir(new File(imageDir), dir)) {
                            FileInputStream image = new FileInputStream(path);
                            imageBitmap = BitmapFactory.decodeStream(image);
                            if (imageBitmap != null) {
                                Message msg = new Message();
                                msg.arg1 = mediaType;
                                msg.arg2 = rotateIndex;
                                bitmapHandler.sendMessage(msg);
                                isFailed = false;
                            } else {
                                new File(path).delete();
                            }
                            image.close();
                            loadHandler.sendMessage(new Message());
                        }
                    } catch (Exception e) {
                        // An exception reports -900 and still reaches failHandler below, which may
                        // then retry once.
                        notifyFailed(-900);
                        if (MzLog.ISLOG) {
                            e.printStackTrace();
                        }
                    }
                    if (isFailed) {
                        failHandler.sendMessage(new Message());
                    } else {
                        bannerHandler.sendMessage(new Message());
                    }
                }
            }).start();
        } catch (Exception e) {
            failHandler.sendMessage(new Message());
        }
    }

    /**
     * 기본 SSP 이미지 로드
     */
    private void loadLocalSspImage(final String name, final int mediaType, final int rotateIndex, final DataNTSSP ntssp) {
        // Works like loadLocalImage for an SSP image, but does not check first that the file
        // exists, so a missing file fails when opened. loadHandler runs whether or not decoding
        // worked, and success goes to sspHandler with ntssp instead of bannerHandler.
        final String imageDir = canonicalPath + "/mezzo/" + publisher + "/" + media + "/" + section + "/image";
        String path = imageDir + "/" + name;
        try {
            if (!path.equals("")) {
                new Thread(new Runnable() {
                    public void run() {
                        boolean isFailed = true;
                        try {
                            // Checked inside the thread, so a bad name reaches failHandler like
                            // any other failure.
                            if (!isInsideDir(new File(imageDir), new File(path))) {
                                throw new IOException("Invalid image name: " + name);
                            }
                            FileInputStream image = new FileInputStream(path);
                            imageBitmap = BitmapFactory.decodeStream(image);
                            if (imageBitmap != null) {
                                Message msg = new Message();
                                msg.arg1 = mediaType;
                                msg.arg2 = rotateIndex;
                                bitmapHandler.sendMessage(msg);
                                isFailed = false;
                            } else {
                                new File(path).delete();
                            }
                            image.close();
                        } catch (Exception e) {
                            if (MzLog.ISLOG) {
                                e.printStackTrace();
                            }
                        }
                        loadHandler.sendMessage(new Message());
                        if (isFailed) {
                            failHandler.sendMessage(new Message());
                        } else {
                            Message msg = new Message();
                            msg.obj = ntssp;
                            sspHandler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            failHandler.sendMessage(new Message());
        }
    }

    /**
     * Image SSP ads (code_type 1) show the image views and load the cached file. Other types use
     * webLayout. code_type 2 loads adm, and others load html. An existing webLayout is reused with a
     * new listener. An empty code_type renders nothing.
     */
    private void renderSsp(int rotateIndex, DataNTSSP ntssp, String imageName) {
        loadFailed = false;
        if (ntssp.getCode_type() != null && ntssp.getCode_type().length() > 0) {
            int codeType = Integer.valueOf(ntssp.getCode_type());
            if (1 == codeType) {
                if (webLayout != null) {
                    webLayout.setVisibility(View.GONE);
                }
                if (banner1View != null) {
                    banner1View.setVisibility(View.VISIBLE);
                }
                if (banner2View != null) {
                    banner2View.setVisibility(View.VISIBLE);
                }
                // The image views are shown now and filled when the decode finishes; sspHandler
                // reports the impression then.
                loadLocalSspImage(imageName, getMedia_type(), rotateIndex, ntssp);
            } else {
                if (webLayout != null) {
                    webLayout.setVisibility(View.VISIBLE);
                }
                if (banner1View != null) {
                    banner1View.setVisibility(View.GONE);
                }
                if (banner2View != null) {
                    banner2View.setVisibility(View.GONE);
                }
                if (webLayout == null) {
                    if ((2 == codeType)) {
                        // In SSP mode, WebAdLayout raises VIEW when it starts loading and CLICK on
                        // an unblocked link. Each event reports against this ntssp.
                        webLayout = new WebAdLayout(context, ntssp.getAdm(), false, ntssp.getBg_color(), new AdStateListener() {
                            public void onStateChanged(AdState state) {
                                if (state == AdState.VIEW) {
                                    reportSspImpression(ntssp, "TYPE_SSP_ADM ssp imp");
                                } else if (state == AdState.CLICK) {
                                    sendSspClick(ntssp);
                                }
                            }
                        });
                    } else {
                        if (ntssp.getHtml() != null && ntssp.getHtml().length() > 0) {
                            webLayout = new WebAdLayout(context, ntssp.getHtml(), false, ntssp.getBg_color(), new AdStateListener() {
                                public void onStateChanged(AdState state) {
                                    if (state == AdState.VIEW) {
                                        reportSspImpression(ntssp, "TYPE_SSP_ADM ELSE ssp imp");
                                    } else if (state == AdState.CLICK) {
                                        sendSspClick(ntssp);
                                    }
                                }
                            });
                        } else {
                            // Without HTML the image URL is loaded directly with no state
                            // listener, so it raises no VIEW or CLICK events.
                            webLayout = new WebAdLayout(context, ntssp.getImg_path(), true, ntssp.getBg_color(), null);
                        }
                    }
                    webLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    addView(webLayout);
                } else {
                    if ((2 == codeType)) {
                        webLayout.setListener(new AdStateListener() {
                            @Override
                            public void onStateChanged(AdState state) {
                                if (state == AdState.VIEW) {
                                    reportSspImpression(ntssp, "TYPE_SSP_ADM 2 ssp imp");
                                } else if (state == AdState.CLICK) {
                                    sendSspClick(ntssp);
                                }
                            }
                        });
                        webLayout.setBgColor(ntssp.getBg_color());
                        webLayout.loadContent(ntssp.getAdm(), false);
                    } else {
                        if (ntssp.getHtml() != null && ntssp.getHtml().length() > 0) {
                            webLayout.setListener(new AdStateListener() {
                                public void onStateChanged(AdState state) {
                                    if (state == AdState.VIEW) {
                                        reportSspImpression(ntssp, "TYPE_SSP_ADM ELSE 2 ssp imp");
                                    } else if (state == AdState.CLICK) {
                                        sendSspClick(ntssp);
                                    }
                                }
                            });
                            webLayout.setBgColor(ntssp.getBg_color());
                            webLayout.loadContent(ntssp.getHtml(), false);
                        } else {
                            // Drops the previous ad's listener, so events from this load are not
                            // reported against that ad.
                            webLayout.setListener(null);
                            webLayout.setBgColor(ntssp.getBg_color());
                            webLayout.loadContent(ntssp.getImg_path(), true);
                        }
                    }
                }
                if (banner1View != null) {
                    banner1View.setVisibility(View.GONE);
                }
                if (banner2View != null) {
                    banner2View.setVisibility(View.GONE);
                }
                // A web SSP ad counts as shown once its content is handed to the WebView.
                // sspHandler then only reports chargeability, because the impression comes from
                // the VIEW event.
                notifyFailed(0);
                Message msg = new Message();
                impressed = true;
                msg.obj = ntssp;
                sspHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Sends an SSP click at most once per data object and per request key. It is skipped when
     * ssp_click is empty or already confirmed, and otherwise sent unless its i_request_key equals
     * the static requestKey. Only a successful response marks the data and stores the key, so
     * after a failed send the next tap tries again.
     */
    private void sendSspClick(final DataNTSSP data) {
        if (data != null) {
            if (data.getSsp_click() == null || "".equals(data.getSsp_click())) {
                MzLog.d("sendapi -->" + data.getSsp_click() + " : 이미 보냈음 안보냄");
            } else {
                if (!DataNTSSP.SSPCLICK.YES.equals(data.getChk_ssp_click())) {
                    Uri uri = Uri.parse(data.getSsp_click());
                    final String request_key = uri.getQueryParameter("i_request_key");
                    MzLog.d("SAVEREQUESTKEY -->" + requestKey + " : request");
                    MzLog.d("request_key -->" + request_key + " : request");
                    if (!requestKey.equals(request_key)) {
                        MzLog.d("sendapi -->" + data.getSsp_click() + " : request");
                        networkTask = new Nt(getContext(), new Handler(), false, false);
                        networkTask.setProgressbarListener(progressListener);
                        RequestSimple request = new RequestSimple(getContext(), data.getSsp_click(),null);
                        request.setConnectionListener(new OnConnectionListener() {
                            public void onInternetNotSupport(Context context, RequestNTCommon request, Message result) {
                                MzLog.d("sendapi -->" + data.getSsp_click() + " : onInternetNotSupport");
                            }

                            public void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon request, Message result) {
                                if (connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                                    MzLog.d("sendapi -->" + data.getSsp_click() + " : success");
                                    data.setChk_ssp_click(DataNTSSP.SSPCLICK.YES);
                                    requestKey = request_key;
                                    MzLog.d("sendapi -->request_key : " + request_key + data.getSsp_click() + " : success");
                                } else {
                                    MzLog.d("sendapi -->" + data.getSsp_click() + " : fail");
                                }
                            }
                        });
                        networkTask.request(request);
                    }
                }
            }
        }
    }

    /**
     * Shows the first ad of bannerData. The previous ad's viewability tracker is destroyed first
     * so that its impression cannot fire for this ad. loadFailed false re-enables taps.
     */
    private void rotateImage(final int rotateIndex) {
        loadFailed = false;
        MzLog.log("RotationImage");
        if (viewability != null) {
            viewability.destroy();
            viewability = null;
        }
        if (bannerData != null) {
            if (bannerData.getListBannerAD().size() > 0) {
                final DataBannerAD data = bannerData.getListBannerAD().get(0);
                refreshOmSdk(data);
                // With an empty ad_type, neither viewability nor the media-type branch runs, and
                // the cached image path below is taken even for media type 0.
                if (bannerData.getAd_type() != null && bannerData.getAd_type().length() > 0) {
                    if (data.getViewability_time() > 0) {
                        // The tracker reports once, only while impressed is set, and then destroys
                        // itself.
                        viewability = new Viewability(context);
                        viewability.setImpressionCheckTime(data.getViewability_time());
                        viewability.setViewAbleListener(new Viewability.ViewAbleListener() {
                            @Override
                            public void visible(int count) {
                            }

                            @Override
                            public void impression() {
                                if (impressed) {
                                    MzLog.d("RotationImage");
                                    MzLog.d("------------------> IMP CALL");
                                    reportViewability(data, "Viewability imp");
                                }
                                if (viewability != null) {
                                    viewability.destroy();
                                    viewability = null;
                                }
                            }

                            @Override
                            public void hide() {
                                MzLog.d("visible hide");
                            }
                        });
                    }
                    // Media type 0 shows the ad's HTML in webLayout. Without HTML it fails with
                    // -3000 before anything is reported. An existing webLayout is reused, and
                    // showNextAd reloads it.
                    if (getMedia_type() == 0) {
                        if (webLayout != null) {
                            webLayout.setVisibility(View.VISIBLE);
                        }
                        if (banner1View != null) {
                            banner1View.setVisibility(View.GONE);
                        }
                        if (banner2View != null) {
                            banner2View.setVisibility(View.GONE);
                        }
                        if (webLayout == null) {
                            String html = data.getHtml();
                            if (html != null && html.length() > 0) {
                                webLayout = new WebAdLayout(context, data.getHtml(), false, data.getBg_color(), null);
                                webLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                                addView(webLayout);
                            } else {
                                notifyFailed(-3000);
                                return;
                            }
                        }
                        if (banner1View != null) {
                            banner1View.setVisibility(View.GONE);
                        }
                        if (banner2View != null) {
                            banner2View.setVisibility(View.GONE);
                        }
                        // showNextAd schedules the next rotation. bannerHandler is called
                        // directly, so its chargeable report happens before rotateImage returns.
                        showNextAd();
                        notifyFailed(0);
                        impressed = true;
                        bannerHandler.dispatchMessage(new Message());
                        return;
                    } else {
                        if (webLayout != null) {
                            webLayout.setVisibility(View.GONE);
                        }
                        if (banner1View != null) {
                            banner1View.setVisibility(View.VISIBLE);
                        }
                        if (banner2View != null) {
                            banner2View.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // With OM, the image load waits until the OM helper calls back from request().
                if (omCommon == null) {
                    loadLocalImage(data.getImg_name(), getMedia_type(), rotateIndex);
                } else {
                    omCommon.setRequestListener(new OMCommon.RequestListener() {
                        public void reqeust(int _step) {
                            loadLocalImage(data.getImg_name(), getMedia_type(), rotateIndex);
                        }
                    });
                    omCommon.request();
                }
            } else {
                notifyFailed(-700);
            }
        }
    }

    /**
     * Colours only image views that are visible. banner2View is considered only when banner1View
     * exists. Errors are logged and ignored.
     */
    private void setBannerBackground(int bgColor) {
        try {
            if (banner1View != null) {
                if (banner1View.getVisibility() == View.VISIBLE) {
                    banner1View.setBackgroundColor(bgColor);
                }
                if (banner2View != null) {
                    if (banner2View.getVisibility() == View.VISIBLE) {
                        banner2View.setBackgroundColor(bgColor);
                    }
                }
            }
        } catch (Exception e) {
            if (MzLog.ISLOG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 링크 요청
     */
    private String getClickUrl(int imageType) {
        // Uses click_api when it is present. Otherwise it pings click_tracking_api itself and
        // returns landing_url. Without banner data or ads the result is empty.
        String result = "";
        if (bannerData != null) {
            if (bannerData.getListBannerAD().size() > 0) {
                DataBannerAD data = bannerData.getListBannerAD().get(0);
                if (data.getClick_api() != null && data.getClick_api().length() > 0) {
                    result = data.getClick_api();
                } else {
                    pingUrl(data.getClick_tracking_api());
                    result = data.getLanding_url();
                }
            }
        }
        return result;
    }

    /**
     * Opens the URL on a background thread and closes the response unread, only when online.
     * Errors are logged.
     */
    private void pingUrl(final String ping) {
        MzLog.i(ping);
        if (MZUtils.isOnline(context)) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        URL url = new URL(ping);
                        URLConnection conn = url.openConnection();
                        conn.setRequestProperty("User-Agent", com.adsdk.core.util.AdUtils.getInstance().getUserAgent());
                        conn.setConnectTimeout(4000);
                        conn.setReadTimeout(3000);
                        InputStream response = conn.getInputStream();
                        response.close();
                    } catch (Exception e) {
                        if (MzLog.ISLOG) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Sends the first ad's impression_api and logs the outcome. Does nothing when the ad list is
     * empty.
     */
    private void sendImpression() {
        if (bannerData.getListBannerAD().size() > 0) {
            final DataBannerAD bannerAd = bannerData.getListBannerAD().get(0);
            MzLog.i("sendapi -->************************************ ");
            RequestSimple request = new RequestSimple(getContext(), bannerAd.getImpression_api(),null);
            request.setConnectionListener(new OnConnectionListener() {
                @Override
                public void onInternetNotSupport(Context context, RequestNTCommon request, Message result) {
                }

                @Override
                public void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon request, Message result) {
                    if (connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                        MzLog.d("sendapi --> " + bannerAd.getImpression_api() + " 뷰 리포트 전송 성공");
                    } else {
                        MzLog.d("sendapi --> " + bannerAd.getImpression_api() + " 뷰 리포트 전송 실패");
                    }
                }
            });
            networkTask = new Nt(getContext(), new Handler(), false, false);
            networkTask.setProgressbarListener(progressListener);
            networkTask.request(request);
        }
    }

    /**
     * 만료 데이터 저장
     */
    private void saveEndTime(String name, String time) {
        // Every dot is replaced, so img.v1.png is stored as img_v1_png. isExpired builds the same
        // key.
        String key = name.replaceAll("[.]", "_");
        Long value = Long.parseLong(time);
        SharedPreferences sp = context.getSharedPreferences("Search_of_endtime", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * A file with no stored end time (0) never expires. Otherwise the end time in seconds is
     * compared with the clock in milliseconds, so a stored 100 means 100000 ms.
     */
    private boolean isExpired(String name) {
        String key = name.replaceAll("[.]", "_");
        SharedPreferences sp = context.getSharedPreferences("Search_of_endtime", Context.MODE_PRIVATE);
        Long value = sp.getLong(key, 0);
        if (value == 0) {
            return false;
        } else {
            return (value * 1000) < System.currentTimeMillis();
        }
    }

    /**
     * Code 3 goes through notifyFailed, which also stops viewability tracking, before the click
     * callback runs.
     */
    protected void onAdClicked() {
        notifyFailed(3);
        if (getmAdListener() != null) {
            getmAdListener().onAdClick(this);
        }
    }

    /**
     * Starts the first half of a flip on whichever layout faces front. While skipFlip is set it
     * lasts 1 ms instead of 500, so the first image appears at once. flipping is set, so
     * flipListener continues with flipRunnable.
     */
    private void startFlip(float fromDeg, float toDeg) {
        float x = image1Layout.getWidth() / 2.0f;
        float y = image1Layout.getHeight() / 2.0f;
        Flip3dAnimation rotation = new Flip3dAnimation(fromDeg, toDeg, x, y);
        if (!skipFlip) {
            rotation.setDuration(500);
        } else {
            rotation.setDuration(1);
        }
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(flipListener);
        if (frontVisible) {
            image1Layout.startAnimation(rotation);
        } else {
            image2Layout.startAnimation(rotation);
        }
        flipping = true;
    }

    /**
     * The first call only schedules rotation, because rotateImage has just created webLayout with
     * its content. Later calls reload the first ad into the reused webLayout: its HTML, or its
     * img_path as a URL.
     */
    private void showNextAd() {
        if (!firstWebAd) {
            if (webLayout != null) {
                if (webLayout.webView != null) {
                    webLayout.webView.setVisibility(VISIBLE);
                }
                // The reload reads the first ad again: its HTML, or its img_path as a URL when
                // there is no HTML.
                if (bannerData.getListBannerAD().size() > 0) {
                    DataBannerAD data = bannerData.getListBannerAD().get(0);
                    String html = data.getHtml();
                    if (html != null && html.length() > 0) {
                        webLayout.loadContent(data.getHtml(), false);
                    } else {
                        webLayout.loadContent(data.getImg_path(), true);
                    }
                }
                scheduleRotation();
            }
        } else {
            firstWebAd = false;
            scheduleRotation();
        }
    }

    /**
     * Fills the area behind the banner with the bitmap's top-left pixel. A 1x1 bitmap used as a
     * background is stretched to the view's bounds, which gives a solid colour.
     */
    public void setBackGround(Bitmap bm) {
        if (bm != null) {
            Bitmap newBit = Bitmap.createBitmap(bm, 0, 0, 1, 1);
            BitmapDrawable copiedBackground = null;
            if (android.os.Build.VERSION.SDK_INT >= 4) {
                copiedBackground = new BitmapDrawable(getContext().getResources(), newBit);
            } else {
                copiedBackground = new BitmapDrawable(newBit);
            }
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                setBackground(copiedBackground);
            } else {
                setBackgroundDrawable(copiedBackground);
            }
        }
    }

    /**
     * Returns a dstWidth by dstHeight drawable of one colour, taken from the top-left pixel, for
     * example 1080 by 100 for a 1080-wide display at the default imageHeight. A null bitmap gives
     * null.
     */
    public Drawable createScaledDrawable(Bitmap bm, int dstWidth, int dstHeight) {
        if (bm != null) {
            Bitmap b = Bitmap.createBitmap(bm, 0, 0, 1, 1);
            Bitmap newBit = Bitmap.createScaledBitmap(b, dstWidth, dstHeight, true);
            if (android.os.Build.VERSION.SDK_INT >= 4) {
                return new BitmapDrawable(getContext().getResources(), newBit);
            } else {
                return new BitmapDrawable(newBit);
            }
        }

        return null;
    }

    /**
     * Reposts rotationRunnable after rotatetime seconds. "15" gives 15000 ms, empty or null gives
     * the 10 s default, and "0" cancels the pending rotation and posts nothing. A non-numeric
     * value throws NumberFormatException. Without bannerData nothing is scheduled.
     */
    public void scheduleRotation() {
        if (bannerData != null) {
            String interval = bannerData.getRotatetime();
            if (!"".equals(interval) && interval != null) {
                if (interval.equalsIgnoreCase("0")) {
                    rotationHandler.removeCallbacks(getmRunnable());
                    return;
                }
                rotateDelay = Integer.parseInt(interval) * 1000;
            } else {
                rotateDelay = 10000;
            }
            // Removing first keeps at most one rotation pending.
            rotationHandler.removeCallbacks(getmRunnable());
            rotationHandler.postDelayed(getmRunnable(), rotateDelay);
        }
    }

    /**
     * Converts baseHeightDp to pixels. At 480 dpi the factor is 480 / 160 = 3.0, and 50 dp gives
     * 150 px. At 420 dpi the factor is 2.625, which gives 131 px after truncation.
     */
    private int getSDKHeight() {
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = (float) metrics.densityDpi / (float) densityBase;
        return (int) (this.baseHeightDp * px);
    }

    public void setPointLockerMode(boolean pointLockerMode) {
        this.pointLockerMode = pointLockerMode;
    }

    /**
     * Returns the first ad's landing URL, or empty when it has none. bannerData must already be
     * set.
     */
    public String getRandingURL() {
        String result = "";
        if (bannerData.getListBannerAD().size() > 0) {
            DataBannerAD item = bannerData.getListBannerAD().get(0);
            String landingURL = item.getLanding_url();
            if (landingURL != null && landingURL.length() > 0) {
                result = landingURL;
            }
        }
        return result;
    }

    public DataNTBanner getAdverInfoBean() {
        return bannerData;
    }

    public void setAdverInfoBean(DataNTBanner adverInfoBean) {
        this.bannerData = adverInfoBean;
    }

    public boolean isCustomClickMode() {
        return useAdLink;
    }

    public AdLinkListener getAdLinkListener() {
        return adLinkListener;
    }

    public void setAdLinkListener(AdLinkListener adLinkListener) {
        this.adLinkListener = adLinkListener;
    }

    /**
     * Events that WebAdLayout reports to an AdStateListener for SSP ads.
     */
    public enum AdState {
        VIEW, // 뷰가 되었다는 이벤트
        CLICK; // 클릭이 되었다는 이벤트
    }

    public interface AdStateListener {
        void onStateChanged(AdState state);
    }

    /**
     * Hosts one WebView in a container of fixed SDK height and loads ad content into it, either as
     * a URL or as HTML. In SSP mode it reports VIEW on each load and CLICK on links. In banner
     * mode it starts viewability and OM tracking when a page finishes. Every link the page opens
     * is intercepted and handled as an ad click.
     */
    private class WebAdLayout extends RelativeLayout {
        /**
         * Set to the clock at onPageStarted and replaced by the elapsed load time in
         * onPageFinished.
         */
        long loadStartTime = 0;
        private WebView webView = null;
        private AdStateListener listener;
        private Context ctx = null;
        /**
         * Starts true, so links the page opens before any touch are ignored. Each ACTION_DOWN
         * refreshes it from isTouchBlocked.
         */
        public boolean touchBlocked = true;
        RelativeLayout webContainer;

        public WebAdLayout(Context context, final String html, boolean isURL, String backgroundColor, AdStateListener listener) {
            super(context);
            ctx = context;
            setListener(listener);
            webView = new WebView(context.getApplicationContext());
            webContainer = new RelativeLayout(context);
            int sdkHeight = getSDKHeight();
            LayoutParams rParams = new LayoutParams(LayoutParams.MATCH_PARENT, sdkHeight);
            webContainer.setLayoutParams(rParams);
            if (webView != null) {
                try {
                    if (backgroundColor != null && backgroundColor.length() > 0 && backgroundColor.trim().length() > 0) {
                        webView.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(backgroundColor.trim())));
                        webContainer.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(backgroundColor.trim())));
                    } else {
                        webView.setBackgroundColor(Color.TRANSPARENT);
                        webContainer.setBackgroundColor(Color.TRANSPARENT);
                    }
                } catch (Exception e) {
                    if (MzLog.ISLOG) {
                        e.printStackTrace();
                    }
                }
                // Caching is off and cleared, so each load fetches fresh content.
                webView.clearCache(true);
                webView.setLayoutParams(rParams);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                // The single-column layout algorithm is not set on devices whose model string
                // contains the checked value.
                if (!com.adsdk.core.util.AdUtils.getInstance().getDeviceModel().contains("SHW-M250")) {
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                }
                setFocusable(false);
                webView.requestFocus(View.FOCUS_DOWN);
                // Records the block state at touch down for the click handler in
                // shouldOverrideUrlLoading. Returning false leaves every event to the WebView, and
                // actions other than down and up return before the focus request.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchBlocked = isTouchBlocked();
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                            default:
                                return false;
                        }
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        return false;
                    }
                });
                // Load order depends on the mode. SSP reports VIEW first and then loads. Banner
                // mode with OM waits for the OM helper's callback. Plain banner mode loads the
                // HTML directly. HTML is passed base64-encoded, so characters such as # and % in
                // it are not read as URL syntax.
                if (sspMode == "y") {
                    if (getListener() != null) {
                        getListener().onStateChanged(AdState.VIEW);
                    }
                    try {
                        if (isURL) {
                            webView.loadUrl(html);
                        } else {
                            webView.loadData(Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT), "text/html; charset=utf-8", "base64");
                        }
                    } catch (Exception e) {
                        releaseResources();
                        notifyFailed(-900);
                    }
                } else if (omCommon != null) {
                    omCommon.setRequestListener(new OMCommon.RequestListener() {
                        public void reqeust(int _step) {
                            if (isURL) {
                                webView.loadUrl(html);
                            } else if (bannerData.getListBannerAD().size() > 0) {
                                DataBannerAD data = bannerData.getListBannerAD().get(0);
                                if (!omCommon.onLoadInWebview(webView, html, data.getVerificationList())) {
                                    releaseResources();
                                    notifyFailed(-900);
                                }
                            } else {
                                try {
                                    String webData = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);
                                    webView.loadData(webData, "text/html; charset=utf-8", "base64");
                                } catch (Exception e) {
                                    releaseResources();
                                    notifyFailed(-900);
                                }
                            }
                        }
                    });
                    omCommon.request();
                } else {
                    try {
                        webView.loadData(Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT), "text/html; charset=utf-8", "base64");
                    } catch (Exception e) {
                        releaseResources();
                        notifyFailed(-900);
                    }
                }
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                    }
                });
                webView.setWebViewClient(new WebViewClient() {
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        MzLog.e("onPageStarted");
                        loadStartTime = new Date().getTime();
                        super.onPageStarted(view, url, favicon);
                    }

                    // Always returns true, so the WebView never navigates by itself. The URL is
                    // acted on later through MZBtnUtils.setDelayClick.
                    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                        MzLog.d("shouldOverrideUrlLoadingurl  :   " + url);
                        MZBtnUtils.setDelayClick(new Callable() {
                            @Override
                            public Object call() {
                                return runClick();
                            }

                            public Boolean runClick() {
                                if (!touchBlocked) {
                                    // URLs containing opt_bridge are still opened but are not
                                    // counted as ad clicks.
                                    if (!url.contains("opt_bridge")) {
                                        clickInProgress = true;
                                        if (sspMode == "y") {
                                            if (getListener() != null) {
                                                getListener().onStateChanged(AdState.CLICK);
                                            }
                                        }
                                        onAdClicked();
                                    }
                                    if (isCustomClickMode()) {
                                        if (url != null && !"".equals(url) && getAdLinkListener() != null) {
                                            getAdLinkListener().onClickUrl(adLinkId, url);
                                        }
                                    } else {
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    BrowserUtl.callBrowser(getContext(), false, url);
                                                } catch (Exception e1) {
                                                    if (MzLog.ISLOG) {
                                                        e1.printStackTrace();
                                                    }
                                                    releaseResources();
                                                    notifyFailed(-900);
                                                }
                                            }
                                        }).start();
                                    }
                                }
                                return true;
                            }
                        });

                        return true;
                    }

                    @Override
                    public void onPageFinished(final WebView view, String url) {
                        MzLog.e("onPageFinished");
                        // Banner mode only. It measures the load time, starts viewability tracking
                        // when the ad defines it, and starts an OM session on this WebView.
                        if (sspMode != "y") {
                            if (bannerData != null) {
                                if (bannerData.getListBannerAD().size() > 0) {
                                    final DataBannerAD data = bannerData.getListBannerAD().get(0);
                                    // Elapsed milliseconds since onPageStarted, passed to the
                                    // tracker as the view loading time.
                                    loadStartTime = (new Date().getTime() - loadStartTime);
                                    if (data.getViewability_time() > 0 && data.getViewability_imp_api() != null && !"".equals(data.getViewability_imp_api())) {
                                        // A tracker already made by rotateImage is reused; a new
                                        // one is created only when none exists.
                                        if (viewability == null) {
                                            viewability = new Viewability(ctx);
                                            viewability.setViewAbleListener(new Viewability.ViewAbleListener() {
                                                @Override
                                                public void visible(int count) {
                                                }

                                                @Override
                                                public void impression() {
                                                    if (impressed) {
                                                        MzLog.d("RotationImage");
                                                        MzLog.d("------------------> IMP CALL");
                                                        reportViewability(data, "Viewability imp");
                                                    }
                                                    if (viewability != null) {
                                                        viewability.destroy();
                                                        viewability = null;
                                                    }
                                                }

                                                @Override
                                                public void hide() {
                                                    MzLog.d("visible hide");
                                                }
                                            });
                                            MzLog.e("viewabilityCurrentType viewability not found");
                                        }
                                        MzLog.d("viewabilityCurrentType viewGap : " + loadStartTime);
                                        viewability.setViewLoadingTime(loadStartTime);
                                        viewability.setImpressionCheckTime(data.getViewability_time());
                                        viewability.request(BannerAdView2.this);
                                    }

                                    if (omCommon != null) {
                                        if (omCommon.setVerification(data.getVerificationList())) {
                                            omCommon.setSessionListener(new OMCommon.SessionListener() {
                                                public void onStart(int result) {
                                                    if (omCommon != null) {
                                                        omCommon.loaded(null);
                                                        omCommon.impression();
                                                    }
                                                }

                                                public void onFinish(int result) {
                                                }
                                            });
                                            omCommon.createOmObject(view);
                                            omCommon.sessionStart();
                                        }
                                    }

                                }
                            }
                        }
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        MzLog.i("Error loading in webview -- " + errorCode + " -- " + description);
                        // Any load error stops the banner and reports -900.
                        releaseResources();
                        notifyFailed(-900);
                    }
                });
                webContainer.addView(webView);
                addView(webContainer);
            }
        }
        /**
         * Colours both the WebView and its container. A colour that fails to parse leaves both
         * unchanged.
         */
        public void setBgColor(String backgroundColor){
            try {
                if (backgroundColor != null && backgroundColor.length() > 0 && backgroundColor.trim().length() > 0) {
                    webView.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(backgroundColor.trim())));
                    webContainer.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(backgroundColor.trim())));
                } else {
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webContainer.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (Exception e) {
                MzLog.e("changBackgroundColor : backgroundcolor Exception");
            }
        }
        /**
         * Reloads the WebView with new content. In SSP mode it colours the visible image views
         * from sspData and reports VIEW. In banner mode it colours the WebView from the first ad.
         * Empty content only changes colours. HTML loads through the OM helper when omCommon
         * exists, as in the constructor.
         */
        public void loadContent(final String content, boolean isURL) {
            if (sspMode == "y") {
                MzLog.d("ssp");
                if (sspData != null) {
                    if (sspData.getBg_color() != null && !"".equals(sspData.getBg_color()) && sspData.getBg_color().trim().length() > 0) {
                        String mColor = MZUtils.checkColorFormat(sspData.getBg_color());
                        setBannerBackground(Color.parseColor(mColor.trim()));
                        MzLog.d("ssp background color : " + mColor);
                    } else {
                        MzLog.d("ssp background color : TRANSPARENT");
                        setBannerBackground(Color.TRANSPARENT);
                    }
                } else {
                    MzLog.d("ssp background color : TRANSPARENT");
                    setBannerBackground(Color.TRANSPARENT);
                }
            } else {
                MzLog.d("no ssp");
                if (bannerData.getListBannerAD().size() > 0) {
                    DataBannerAD data = bannerData.getListBannerAD().get(0);
                    String backgroundColor = data.getBg_color();
                    try {
                        if (backgroundColor != null && backgroundColor.length() > 0 && backgroundColor.trim().length() > 0) {
                            webView.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(backgroundColor.trim())));
                            webContainer.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(backgroundColor.trim())));
                        } else {
                            webView.setBackgroundColor(Color.TRANSPARENT);
                            webContainer.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } catch (Exception e) {
                        MzLog.e("changeURL : backgroundcolor Exception");
                    }
                }
            }
            if (content != null && content.length() > 0 && webView != null) {
                // History and cache are cleared before every load.
                clearWebCache();
                if (sspMode == "y") {
                    if (getListener() != null) {
                        getListener().onStateChanged(AdState.VIEW);
                    }
                    MzLog.e("changeURL: SSPAdmState.VIEW");
                }
                if (isURL) {
                    try {
                        webView.loadUrl(content);
                    } catch (Exception e) {
                        releaseResources();
                        notifyFailed(-900);
                    }
                } else {
                    if (omCommon == null) {
                        try {
                            String webData = Base64.encodeToString(content.getBytes("UTF-8"), Base64.DEFAULT);
                            webView.loadData(webData, "text/html; charset=utf-8", "base64");
                        } catch (Exception e) {
                            releaseResources();
                            notifyFailed(-900);
                        }
                    } else {
                        omCommon.setRequestListener(new OMCommon.RequestListener() {
                            public void reqeust(int _step) {
                                if (bannerData.getListBannerAD().size() > 0) {
                                    DataBannerAD data = bannerData.getListBannerAD().get(0);
                                    if (!omCommon.onLoadInWebview(webView, content, data.getVerificationList())) {
                                        releaseResources();
                                        notifyFailed(-900);
                                    }
                                } else {
                                    try {
                                        String webData = Base64.encodeToString(content.getBytes("UTF-8"), Base64.DEFAULT);
                                        webView.loadData(webData, "text/html; charset=utf-8", "base64");
                                    } catch (Exception e) {
                                        releaseResources();
                                        notifyFailed(-900);
                                    }
                                }
                            }
                        });
                        omCommon.request();
                    }
                }
            }
        }

        /**
         * Taps are ignored in point locker mode, or while loadFailed is set after a failed load.
         */
        public boolean isTouchBlocked() {
            return (pointLockerMode || loadFailed);
        }

        /**
         * Errors are logged and ignored.
         */
        public void clearWebCache() {
            try {
                webView.clearHistory();
                webView.clearCache(true);
                webView.freeMemory();
                System.gc();
            } catch (Exception e) {
                if (MzLog.ISLOG) {
                    e.printStackTrace();
                }
            }
        }

        public AdStateListener getListener() {
            return listener;
        }

        public void setListener(AdStateListener listener) {
            this.listener = listener;
        }
    }

    /**
     * One image card. It builds an image view, an icon row and a close button into the
     * RelativeLayout it is given, then adds that layout to itself. Every instance in this class is
     * built with a null icon, so the icon row stays hidden. Taps open the ad's click URL, or the
     * SSP landing URL in SSP mode.
     */
    private class BannerImageLayout extends RelativeLayout {
        private ImageView imageView = null;
        private ImageView backgroundView = null;
        private LinearLayout containerLayout = null;
        private RelativeLayout parentLayout = null;
        private LinearLayout iconLayout = null;
        private ImageView closeButton = null;

        public BannerImageLayout(Context context, Drawable image, RelativeLayout layout, Drawable icon, String title, String desc, int width, int height, final String backgroundColor) {
            super(context);
            LinearLayout.LayoutParams iconParams = null;
            String transparencyColor = backgroundColor;
            if (transparencyColor != null && transparencyColor.length() > 0) {
                if (transparencyColor.indexOf("#") == -1) {
                    transparencyColor = "#" + transparencyColor;
                }
            } else {
                transparencyColor = "#FFFFFF";
            }

            try {
                Color.parseColor(transparencyColor);
            } catch (Exception e) {
            }

            // The given layout is kept so that setSize can size and align it.
            parentLayout = layout;

            imageView = new ImageView(context);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            imageView.setImageDrawable(image);

            LinearLayout.LayoutParams hLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            containerLayout = new LinearLayout(context);
            containerLayout.setLayoutParams(hLayoutParams);

            iconLayout = new LinearLayout(context);
            if (icon != null) {
                BitmapDrawable iconDrawable = (BitmapDrawable) icon;
                Bitmap bmp = iconDrawable.getBitmap();
                if (bmp != null) {
                    int iconWidth = bmp.getWidth();
                    int iconHeight = bmp.getHeight();
                    iconWidth = DisplayUtil.DPFromPixel(context, 60);
                    iconHeight = DisplayUtil.DPFromPixel(context, 60);
                    iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
                    iconParams.setMargins(5, 3, 3, 3);
                    iconLayout.setLayoutParams(iconParams);
                    backgroundView.setMinimumHeight(iconHeight);
                    backgroundView.setMinimumWidth(iconWidth);
                }
            }else{
                iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                iconParams.setMargins(5, 3, 3, 3);
            }

            iconLayout.setLayoutParams(iconParams);
            backgroundView = new ImageView(context);
            backgroundView.setBackgroundDrawable(icon);
            iconLayout.setGravity(Gravity.CENTER_VERTICAL);
            iconLayout.addView(backgroundView);
            LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            vLayoutParams.setMargins(10, 0, 0, 0);
            LinearLayout labelLayout = new LinearLayout(context);
            labelLayout.setLayoutParams(vLayoutParams);
            labelLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams labelChildParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            labelChildParams.weight = 1.0f;

            containerLayout.addView(iconLayout);
            containerLayout.addView(labelLayout);
            containerLayout.setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(imageView);
            layout.addView(containerLayout);
            // A square button sized from 20 through DisplayUtil.DPFromPixel, placed at the bottom
            // right with a quarter of its size as margin.
            int closeWidth = DisplayUtil.DPFromPixel(context, 20);
            int closeHeight = DisplayUtil.DPFromPixel(context, 20);
            RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(closeWidth, closeHeight);
            closeButtonParams.setMargins(0, 0, closeWidth / 4, closeHeight / 4);
            closeButtonParams.addRule(ALIGN_PARENT_RIGHT);
            closeButtonParams.addRule(ALIGN_PARENT_BOTTOM);
            closeButton = new ImageView(context);
            closeButton.setLayoutParams(closeButtonParams);
            closeButton.setId(6666);
            // Tapping it opens the link from AdConfig.getLogoLinkUrl, through adLinkListener in
            // custom click mode or in a browser otherwise. It does not close the banner.
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MZBtnUtils.setDelayClick(new Callable() {
                        @Override
                        public Object call() {
                            return runClick();
                        }

                        public Boolean runClick() {
                            if (isCustomClickMode()) {
                                if (getAdLinkListener() != null) {
                                    getAdLinkListener().onClickUrl(adLinkId, com.adsdk.core.request.AdConfig.getLogoLinkUrl(context));
                                }
                            } else {
                                new Thread(new Runnable() {
                                    public void run() {
                                        BrowserUtl.callBrowser(getContext(), false, com.adsdk.core.request.AdConfig.getLogoLinkUrl(context));
                                    }
                                }).start();
                            }
                            return true;
                        }
                    });
                }
            });
            // The button stays hidden until adjustCloseButton places it. Its image arrives
            // asynchronously from uiLoader.
            if (showCloseButton) {
                layout.addView(closeButton);
            }
            addView(layout);
            closeButton.setVisibility(View.INVISIBLE);
            uiLoader.requestLogoImageLoader(UILoad.ImageBaseUrl.BANNER, getContext(), new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    Bitmap image = (Bitmap) msg.obj;
                    closeButton.setImageBitmap(image);
                    super.dispatchMessage(msg);
                }
            });
            if (icon == null) {
                iconLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Sets the drawable and, after the next layout pass, moves the close button onto the
         * image. The one-shot listener removes itself before adjusting.
         */
        public void setImage(Drawable image) {
            if (imageView != null) {
                imageView.setImageDrawable(image);
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= 16) {
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        adjustCloseButton();
                    }
                });
            }
        }

        /**
         * Places the button inside the right edge of the drawn image rather than of the view,
         * treating the image as centred. ratio scales the natural size to the shown height. A view
         * 1080 wide and 168 high showing a 320x50 image gives ratio 3.36, visibleWidth 1075 and
         * startX 2. With a 60 px button, x = 2 + 1075 - 60 - 5 = 1012. An x outside the view falls
         * back to the view's right edge minus the button.
         */
        private void adjustCloseButton() {
            if (imageView != null && closeButton != null) {
                int startX = 0;
                int closeButtonWidth = 0;
                int rightMargin = 0;
                int visibleWidth = 0;
                double ratio = 1;
                imageView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                ratio = imageView.getHeight() / (double) imageView.getMeasuredHeight();
                visibleWidth = (int) (imageView.getMeasuredWidth() * ratio);
                startX = (imageView.getWidth() - visibleWidth) / 2;
                closeButtonWidth = closeButton.getWidth();
                rightMargin = 5;
                int diff = imageView.getWidth() - closeButtonWidth;
                int x = startX + visibleWidth - closeButtonWidth - rightMargin;
                if (x <= 0 || x >= imageView.getWidth()) {
                    x = diff;
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    closeButton.setX(x);
                }
                // The button is hidden for SSP ads and shown for banner ads.
                if (sspMode.endsWith("y")){
                    closeButton.setVisibility(GONE);
                }else{
                    closeButton.setVisibility(VISIBLE);
                }
            }
        }

        /**
         * Sizes both the image view and the parent layout to width by height and positions the
         * layout according to alignment.
         */
        public void setSize(int width, int height) {
            imageView.setLayoutParams(new LayoutParams(width, height));
            LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            if (alignment == 0) {
                params.addRule(CENTER_HORIZONTAL);
            } else if (alignment == 1) {
                params.addRule(ALIGN_PARENT_LEFT);
            } else if (alignment == 2) {
                params.addRule(ALIGN_PARENT_RIGHT);
            }else{
                params.addRule(CENTER_HORIZONTAL);
            }
            this.parentLayout.setLayoutParams(params);
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /**
         * Consumes every event so that ACTION_UP arrives here, except in point locker mode, which
         * returns false. On ACTION_UP it ignores taps while loadFailed is set, needs a connection,
         * and then handles the click through MZBtnUtils.setDelayClick with a click sound.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (pointLockerMode) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
                if (loadFailed) {
                    return true;
                }
                if (MZUtils.isOnline(context)) {
                    MZBtnUtils.setDelayClick(new Callable() {
                        @Override
                        public Object call() {
                            return runTouch();
                        }

                        public Boolean runTouch() {
                            playSoundEffect(SoundEffectConstants.CLICK);
                            if (sspMode.endsWith("y")){
                                handleSspClick();
                            }else{
                                handleClick();
                            }
                            return true;
                        }
                    });
                }
            }
            return true;
        }

        /**
         * Marks the click and reports it, then opens getClickUrl through adLinkListener, or in a
         * browser on a background thread. getClickUrl may ping the click tracker. A browser
         * failure clears clickInProgress.
         */
        private void handleClick() {
            clickInProgress = true;
            onAdClicked();
            if (isCustomClickMode()) {
                if (getAdLinkListener() != null) {
                    getAdLinkListener().onClickUrl(adLinkId, getClickUrl(1));
                }
            } else {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            BrowserUtl.callBrowser(getContext(), false, getClickUrl(1));
                        } catch (Exception e) {
                            clickInProgress = false;
                            if (MzLog.ISLOG) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, "TouchThread").start();
            }
        }

        /**
         * Only for SSP ads with a landing URL. It sends the SSP click and any dsp_click, reports
         * the click, and opens the landing URL. Without a landing URL the tap does nothing.
         */
        private void handleSspClick(){
            if (sspData != null && sspData.getLanding_url() != null && !"".equals(sspData.getLanding_url())) {
                clickInProgress = true;
                sendSspClick(sspData);
                if (sspData.getDsp_click() != null && !"".equals(sspData.getDsp_click())) {
                    Message msg = new Message();
                    msg.obj = "Dsp_click";
                    sendApiRequest(sspData.getDsp_click(), msg);
                }
                onAdClicked();
                if (isCustomClickMode()) {
                    if (getAdLinkListener() != null && sspData != null) {
                        getAdLinkListener().onClickUrl(adLinkId, sspData.getLanding_url());
                    }
                } else {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                BrowserUtl.callBrowser(getContext(), false, sspData.getLanding_url());
                            } catch (Exception e) {
                                clickInProgress = false;
                                if (MzLog.ISLOG) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, "TouchThread").start();
                }

            }
        }
    }
    public String getStoreurl() {
        return storeUrl;
    }

    public void setStoreurl(String storeurl) {
        this.storeUrl = storeurl;
    }
    /**
     * Sent with every banner and SSP query, like the other targeting fields.
     */
    public void setUserAgeLevel(String userAgeLevel) {
        this.userAgeLevel = userAgeLevel;
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public void setExternal(String external) {
        this.external = external;
    }
}
