/*
 * Shows one image ad inside a frame. loadAd reads the image, impression and click URLs from the
 * "ad" object of a JSON response, adds a full-size ImageView and asks AdManager to load the image
 * into it. A non-null bitmap sets the loaded flag, while a failed or empty load clears the view.
 * Each attach to a window sends the impression request, and a detach passes the context to the
 * controller when one is set.
 */
package com.misadex.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.misadex.core.log.AdLogger;
import com.misadex.core.util.HttpRequest;
import com.misadex.core.manager.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AdView extends FrameLayout {

	private Context context;
	private AdFixedController controller;
	private AdListener2 listener;
	private String misadexKey;
	/**
	 * Filled by loadAd from the "img", "imp" and "clk" keys, in that order, so a missing later key
	 * can leave earlier ones set.
	 */
	private String imageUrl, impressionUrl, clickUrl; 

	private String bgColor;
	/**
	 * Set only by onLoadingComplete with a non-null bitmap; clear does not reset it.
	 */
	private boolean loaded; // 로드 완료

	ImageView imageView;

	/**
	 * 광고 요청 결과를 받을 리스너를 설정합니다.
	 */
	public void setAdListener(AdListener2 listener) {
		this.listener = listener;
	}

	public void setTestMode(boolean test) {
		if (this.controller != null)
			this.controller.setTestMode(test);
	}

	public String getMisadexKey() {
		return misadexKey;
	}

	protected AdView(Context context) {
		super(context);
		this.context = context;

	}

	@Override
	protected void onAttachedToWindow() {
		// Runs on every attach, so removing the view and adding it again sends the impression GET
		// again; any request error is swallowed so attaching still completes.
		try {
			if(impressionUrl != null) {
				HttpRequest r = new HttpRequest();
				r.request(impressionUrl, null, HttpRequest.HttpMethod.GET);
			}
		} catch (Exception ignored) {}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (this.controller != null)
			this.controller.detach(this.context);
		super.onDetachedFromWindow();
	}

	public void loadAd(JSONObject response) {
		try {
			// A missing "ad" object or key throws JSONException before createImageView, so no
			// child view is added.
			imageUrl = response.getJSONObject("ad").getString("img");
			impressionUrl = response.getJSONObject("ad").getString("imp");
			clickUrl = response.getJSONObject("ad").getString("clk");
			imageView = createImageView();

			// createImageView always returns a new view, so this branch always runs once the three
			// URLs are read.
			if(imageView != null) {
				addView(imageView);
				AdManager.getInstance().loadImage(imageUrl, imageView, new ImageLoadingListener() {
	
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
	
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						AdLogger.getInstance().debug(getClass(), "onLoadingFailed - imagUri : " + imageUri + ", failReason : " + failReason.getType());
						onLoadFailed();
					}
	
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						AdLogger.getInstance().debug(getClass(), "onLoadingComplete - imagUri : " + imageUri + ", loadedImage : " + loadedImage);
						if(loadedImage != null) {
							loaded = true;
						} else {
							// A completed load without a bitmap is treated the same as a failure,
							// which removes the image view.
							onLoadFailed();
						}
					}
	
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						AdLogger.getInstance().debug(getClass(), "onLoadingCancelled - imagUri : " + imageUri);
					}
				});
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	private ImageView createImageView() {
		ImageView imageView = new ImageView(context);
		// FILL_PARENT has the same value as MATCH_PARENT, so the image fills the frame both ways;
		// FIT_XY then stretches it without keeping its aspect ratio.
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(param);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setVisibility(View.VISIBLE);
		return imageView;

	}

	public boolean isLoaded() {
		return loaded;
	}

	private void onLoadFailed() {
		clear();
	}

	public void clear() {
		// The image loader is told to stop and release the view first; errors there are ignored so
		// the local cleanup below still happens.
		try {
			if(imageView != null) {
				AdManager.getInstance().cancelDisplayTask(imageView);
				AdManager.getInstance().releaseView(imageView);
			}
		} catch (Exception e) {

		}

		if (imageView != null) {
			imageView.clearFocus();
			imageView = null;
		}
		removeAllViews();
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String getClickUrl() {
		// Uses whatever clickUrl the last loadAd stored, which stays null if parsing failed first.
		return AdManager.getInstance().buildClickUrl(context, clickUrl, misadexKey, 1, 2, 1);
	}

}
