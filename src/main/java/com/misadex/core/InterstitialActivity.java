/*
 * Full-screen ad activity driven by Intent extras: type "interstitial" builds an ad view from JSON
 * data, and only adMode 21 builds one, while any other type shows a BannerAdView for a device id.
 * onCreate reads the extras, looks up a callback Handler in AdManager, loads the ad, then calls
 * setupViews, which finishes the activity when no view exists. The clicked, closeEnabled and
 * expireTime fields are shared across lifecycle callbacks and decide when onResume finishes the
 * screen; Back stays blocked until backSeconds pass. Messages carrying adSource report display,
 * click and close to the callback handler.
 */
package com.misadex.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import com.misadex.core.dialog.BannerAdView;
import com.misadex.core.manager.AdManager;
import com.misadex.core.manager.view.interstitial.InterstitialAdView;

/** 
 * 전면 팝업 액티비티
 */

public class InterstitialActivity extends Activity {

	private String adType;
	private String deviceId;
	private BannerAdView bannerView;
	private ImageView closeButton;
	private Handler closeHandler;
	private Runnable closeRunnable;
	/**
	 * closeEnabled gates the Back key; clicked records that the user left through the ad so the
	 * next resume can close it.
	 */
	private boolean closeEnabled = false, clicked = false;
	/**
	 * Seconds to wait after each resume before Back may close the ad; zero allows it at once.
	 */
	private int backSeconds = 0;
	private InterstitialAdView interstitialView = null;
	private Handler callbackHandler = null;
	private boolean preload = false;

	private String mediaKey = null;
	private int adMode = 0;
	/**
	 * Sent as the obj of every callback message; "HOUSE" replaces it when the isHouse extra is
	 * true.
	 */
	private String adSource = "ADLIBr";
	
	private boolean isExit = false;
	/**
	 * expTime is a duration in milliseconds; expireTime is the absolute deadline set at the end of
	 * onCreate.
	 */
	private long expTime = 0, expireTime = 0;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		adType = getIntent().getStringExtra("type");
		deviceId = getIntent().getStringExtra("did");
		if(getIntent().getBooleanExtra("isHouse", false))
			adSource = "HOUSE";
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// No type but a device id falls back to the dialog banner; with neither there is nothing
		// to show.
		if (adType == null) {
			if (deviceId == null) {
				finish();
				if (callbackHandler != null) {
					Message msg = Message.obtain(callbackHandler, 8527, adSource);
					callbackHandler.sendMessage(msg);
				}
				return;
			} else {
				adType = "dialog";
			}
		}

		if (adType.equals("interstitial")) {
			preload = getIntent().getBooleanExtra("preload", false);
			adMode = getIntent().getIntExtra("adMode", 0);
			String data = getIntent().getStringExtra("data");
			mediaKey = getIntent().getStringExtra("mediaKey");
			String amc = getIntent().getStringExtra("amc");
			String position = getIntent().getStringExtra("position");
			expTime = getIntent().getLongExtra("expTime", 0);
			
			// Start and exit positions store today's date as yyyyMMdd under mediaKey and take no
			// callback handler; other positions pick the handler by amc, suffixed "_preload" for
			// preloaded ads.
			if (position != null && (position.equals("@start") || position.equals("@exit"))) {
				if(position.equals("@exit"))
					isExit = true;
				if(mediaKey != null) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				    AdManager.getInstance().setPreference(this, "inters_display_date", mediaKey, dateFormat.format(new Date()));
				}
			} else {
				if(amc != null) {
					if (preload) {
						callbackHandler = AdManager.getInstance().getHandler(amc + "_preload");
					} else {
						callbackHandler = AdManager.getInstance().getHandler(amc);
					}
				}
			}

			boolean success = false;
			if (data != null) {
				try {
					JSONObject ad = null;
					// For any other adMode interstitialView stays null, loadAd throws
					// NullPointerException, the catch swallows it and success stays false.
					if (adMode == 21) {
						// Portrait is forced on every API level except exactly 26.
						if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						interstitialView = new InterstitialAdView(InterstitialActivity.this, mediaKey);
						ad = new JSONObject(data);
					}
					
					success = interstitialView.loadAd(ad);
				} catch (Exception ignored) {
				}
			}

			if (success) {
				if (interstitialView != null && adMode == 21) {
					interstitialView.setActive(true);
					interstitialView.start();
					interstitialView.setAdClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							clicked = true;
							if (callbackHandler != null) {
								Message msg = Message.obtain(callbackHandler, 2, adSource);
								callbackHandler.sendMessage(msg);
							}
						}
					});
				}
				if (adMode == 21) {
					WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
					attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
					attributes.dimAmount = (float) 0.85;
					getWindow().setAttributes(attributes);
				}
				// Read only for a successful interstitial; banners keep the default 0, so Back
				// works right away for them.
				backSeconds = getIntent().getIntExtra("backSec", 0);
			} else {
				// A view that was built but failed to load is destroyed so setupViews sees null
				// and finishes.
				if (interstitialView != null) {
					interstitialView.destroy();
					interstitialView = null;
				}
			}
		} else {
			WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
			attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			attributes.dimAmount = (float) 0.7;
			getWindow().setAttributes(attributes);
		}

		setupViews();

		if (adType.equals("interstitial")) {
			if (callbackHandler != null) {
				Message msg = Message.obtain(callbackHandler, 8528, adSource);
				callbackHandler.sendMessage(msg);
			}
			// Example: expTime 10000 at creation time T gives a deadline of T + 10000 ms.
			if (expTime > 0) expireTime = new Date().getTime() + expTime;
		}
	}


	protected void onResume() {
		try {
			// Back is disabled on every resume and re-enabled after backSeconds seconds.
			closeEnabled = false;
			// A new runnable is posted on each resume; e.g. backSeconds 3 enables Back after 3000
			// ms.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					closeEnabled = true;
				}
			}, backSeconds * 1000);
		} catch (Exception ignored) {
		}
		super.onResume();
		if (adType.equals("interstitial")) {
			if (expTime > 0) {
				long currentTime = new Date().getTime();
				// Remaining display time: with a deadline at T + 10000 and a resume at T + 4000,
				// heldTime is 6000 and finish is posted after 6000 ms; zero or less finishes at
				// once.
				long heldTime = expireTime - currentTime;
				if (heldTime > 0) {
					closeRunnable = new Runnable() {
		                @Override
		                public void run() {
		                    runOnUiThread(new Runnable() {
		                        @Override
		                        public void run() {
		                        	finish();
		                        }
		                    });
		                }
		            };
		            closeHandler = new Handler();
		            closeHandler.postDelayed(closeRunnable, heldTime);
				} else {
					finish();
				}
			} else {
				// Without an expiry the ad closes when the user returns after a click took them
				// out of the activity.
				if (clicked) {
					finish();
				}
			}
		}
	}

	protected void onPause() {
		if (adType.equals("interstitial")) {
			try {
				// Stops the expiry timer while paused; onResume posts a new one with the time
				// still left.
				if (closeHandler != null)
					closeHandler.removeCallbacks(closeRunnable);
			} catch (Exception ignored) {}
		}
		
		// 8527 is sent only when the activity is really ending, not on a plain pause.
		if (isFinishing()) {
			if (adType.equals("interstitial")) {
				try {
					if (callbackHandler != null) {
						Message msg = Message.obtain(callbackHandler, 8527, adSource);
						callbackHandler.sendMessage(msg);
					}
				} catch (Exception ignored) {}
			}
		}
		super.onPause();
	}

	protected void onDestroy() {
		try {
			if(bannerView != null) {
				bannerView.destroy();
			}
			if(interstitialView != null) {
				interstitialView.destroy();
			}
		} catch (Exception ignored) {
		}
		try {
			// Only ads opened at the "@exit" position call AdManager.handleExit.
			if (isExit)
				AdManager.getInstance().handleExit();
		} catch (Exception ignored) {}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void setupViews() {
		if (!adType.equals("interstitial")) {
			int w = AdManager.getInstance().getDisplayWidth(this);
			int h = AdManager.getInstance().getDisplayHeight(this);
			int widthMargin = 0;
			// The thresholds compare raw pixels, but the margins are subtracted from dp values
			// below.
			if (w >= 1000) {
				widthMargin = 80;
			} else if (w >= 700) {
				widthMargin = 50;
			} else widthMargin = 25;
			int heightMargin = 0;
			if (h >= 1000) {
				heightMargin = 100;
			} else if (h >= 700) {
				heightMargin = 70;
			} else heightMargin = 40;
			
			// Example: 1080 x 1920 px at density 3 gives 360 - 80 = 280 dp wide and 640 - 100 =
			// 540 dp high.
			int width = toDp(w) - widthMargin;
			int height = toDp(h) - heightMargin;
			
			if(AdConfigStore.getInstance().isAvailable(deviceId)) bannerView = new BannerAdView(this, adType, deviceId, width, height);
		}

		// Created on the main thread during onCreate, so the banner's messages are handled on the
		// UI thread: 10 closes, 20 opens the call URI in msg.obj, 30 and 40 open the link in a
		// browsable intent.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case 10:
							closeAd();
							break;
						case 20:
							String callNumber = (String) msg.obj;
							Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(callNumber));
							startActivity(callIntent);
							clicked = true;
							break;
						case 30:
						case 40:
							String link = (String) msg.obj;
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setData(Uri.parse(link));
							startActivity(intent);
							clicked = true;
							break;
					}
				} catch (Exception ignored) {
				}
			}
		};

		if (adType.equals("interstitial")) {

			// Covers every failed interstitial load, including any adMode other than 21.
			if(interstitialView == null) {
				finish();
				if (callbackHandler != null) {
					Message msg = Message.obtain(callbackHandler, 8527, adSource);
					callbackHandler.sendMessage(msg);
				}
				return;
			}

			closeButton = new ImageView(this);
			// 32 dp square close button, 20 dp from the top and right edges of the ad view.
			FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(AdManager.getInstance().dpToPx(this,32), AdManager.getInstance().dpToPx(this,32));
			closeParams.gravity = Gravity.RIGHT;
			closeParams.topMargin = AdManager.getInstance().dpToPx(this,20);
			closeParams.rightMargin = AdManager.getInstance().dpToPx(this,20);
			closeButton.setLayoutParams(closeParams);
			AdManager.getInstance().displayImage("assets://misadex/misadex_btn_close.png", closeButton);
			// Any touch event on the button closes the ad; returning false leaves the event to
			// further handlers.
			closeButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					closeAd();
					return false;
				}
			});
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			interstitialView.addView(closeButton);

			setContentView(interstitialView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// Fades the ad in from half opacity over 100 ms.
			Animation showAnimation = new AlphaAnimation(0.5f, 1.0f);
			showAnimation.setDuration(100);
			AnimationSet showAnimationSet = new AnimationSet(false);
			showAnimationSet.addAnimation(showAnimation);
			interstitialView.setAnimation(showAnimationSet);
		} else {
			if (bannerView == null) {
				finish();
				if (callbackHandler != null) {
					Message msg = Message.obtain(callbackHandler, 8527, adSource);
					callbackHandler.sendMessage(msg);
				}
				return;
			}
			bannerView.setHandler(handler);
			setContentView(bannerView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	protected void closeAd() {
		Animation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
		hideAnimation.setDuration(200);
		if (adType.equals("interstitial")) {
			if(interstitialView != null) {
				interstitialView.setAnimation(hideAnimation);
				interstitialView.setVisibility(View.GONE);
			}
		} else {
			bannerView.setAnimation(hideAnimation);
			bannerView.setVisibility(View.GONE);
		}
		// Finish is delayed 200 ms to match the fade-out length set above.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 200);
	}

	private int toDp(int px) {
		// Converts by truncating division: 1080 px at density 2.75 gives 392.
		return (int) (px / getResources().getDisplayMetrics().density);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so before closeEnabled turns true it does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (closeEnabled) {
				closeAd();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
