/*
 * Shows a single-pick photo grid and opens the chosen photo in PhotoShowActivity. It also takes
 * banner and native ads from CMSMain. Colours for the ad text and the background come from hex
 * strings in Constants. CMSMain is paused and resumed along with the activity, and resuming
 * registers this activity as the listener that receives the ad callbacks. Most listener callbacks
 * are left empty on purpose.
 */
package com.cyririx;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.cyririx.helpers.Constants;

import java.util.ArrayList;
import java.util.Date;

import me.crosswall.photo.pick.PickConfig;
import me.crosswall.photo.pick.adapter.ThumbPhotoAdapter;
import me.crosswall.photo.pick.views.CustomPickPhotoView;

public class GalleryActivity extends AppCompatActivity implements ThumbPhotoAdapter.IItemsListener,
		CMSMain.CMSMainInterface, CustomPickPhotoView.IProgressSetter {
	
	private CustomPickPhotoView gridGallery;
	private RelativeLayout adView;
	private RelativeLayout root;
	private RelativeLayout container;
	/**
	 * Set on the first single click so that a second tap cannot start PhotoShowActivity again
	 * before this activity finishes.
	 */
	boolean clicked = false;
	/**
	 * Holds the latest native ad list fetched for the cms_native action id.
	 */
	public ArrayList<CMSAd> mynativeAds;

	private void findViews() {
		
		// Find views
		root = (RelativeLayout) findViewById(R.id.root);
		adView = (RelativeLayout) findViewById(R.id.adView);
		container = (RelativeLayout)findViewById(R.id.container);
		gridGallery = (CustomPickPhotoView) findViewById(R.id.gridGallery);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		findViews();
		
		// Registers this activity for startProgressBar and stopProgressBar, which do nothing here.
		if (gridGallery != null) {
			gridGallery.setProgressSetter(this);
		}
	
		getResources().getIdentifier("no_picture", "drawable", getPackageName());
		getResources().getIdentifier("picture_thumb_selected", "drawable", getPackageName());
		
		// The config value is hex without a leading '#', so "FF0000" becomes "#FF0000". If parsing
		// fails, the text colour stays white.
		int adTextColor = Color.WHITE;
		if (Constants.getInstance().getValue("nativeADtextColor") != null) {
			
			try {
				adTextColor = Color.parseColor("#"+Constants.getInstance().getValue("nativeADtextColor"));
				
			} catch (Exception e) {
				
			}
		}
		// Sets up the grid in single-pick mode and passes it the ad text colour worked out above.
		gridGallery.setup(0, 4, PickConfig.MODE_SINGLE_PICK, 1, true,
				-1, -1,0,3,adTextColor,-1);
		
		
		//Set custom gallery background color
		if (Constants.getInstance().getValue("galleryBackgroundColor") != null) {
			
			// Adds '#' to the stored hex the same way as for the ad text colour, but this call is
			// not inside a try block.
			int bgColor = Color.parseColor("#"+Constants.getInstance().getValue("galleryBackgroundColor"));
			container.setBackgroundColor(bgColor);
		}
		
		
	}

	@Override
	public void onCMSReady(boolean isBannerAvaibleNow) {
		
	}

	@Override
	public void onGetCurrentServerTime(Date currentServerTime) {
		
		
	}

	@Override
	public void onRewardForVideo() {
		
		
	}

	@Override
	public void fullScreenADdisplayedForActionID(String actionId) {
		
		
	}

	@Override
	public void fullScreenADclosedForActionID(String actionId) {
		
		
	}

	@Override
	public void stickeeAvaiableForActionID(String actionID) {
		

		
	}
	
	
	@Override
	public void stickeeViewAvaiableForActionID(String actionID) {
		

	
	}
	
	@Override
	public void nativeAvaiableForActionID(String actionID) {
		
		
		// Only acts when nativeGallery is exactly "YES" (case-sensitive) and the action id matches
		// cms_native (case-insensitive).
		if (Constants.getInstance().getValue("nativeGallery") != null) {
			
			if (Constants.getInstance().getValue("nativeGallery").equals("YES")) {
				
				if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
					
					mynativeAds = (ArrayList<CMSAd>) CMSMain.getNativeAdsForActionID(this, actionID);
					
					
					if (mynativeAds != null &&	mynativeAds.size()>0) {
						
						
						// Hands the grid a shallow copy, so the grid does not hold the same list
						// object as mynativeAds.
						ArrayList<CMSAd> adsClone = (ArrayList<CMSAd>)mynativeAds.clone();
						gridGallery.refreshNativeAds(adsClone);
					}
					
					
				}
			}
		}

	}

	@Override
	public void bannerAvaiableForActionID(String actionID) {
		
		// Always asks for the cms_banner view, whatever actionID is passed. removeAllViews makes a
		// new banner replace the old one instead of stacking on it.
		ViewGroup myAdView = CMSMain.bannerViewForActionID(this,getString(R.string.cms_banner));
		
		if (myAdView != null) {
			
			adView.removeAllViews();
			adView.addView(myAdView);
			adView.requestFocus();
			adView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void bannerUnavaibleForActionID(String actionID) {
		
		
		
		// Hides the whole banner container when no banner can be shown.
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}

	}

	@Override
	public void hideLoading() {
		
		
	}

	@Override
	public void itemClick(String path) {
		

		
	}

	@Override
	public void itemSelected(String path) {
		

		
	}

	@Override
	public void itemDeselected(String path) {
		

		
	}

	@Override
	public void itemSingleClicked(String path) {
		
		if (!clicked) 
		{
			clicked = true;
			
			// The tapped file path is sent under the "photoUri" key, and "gallery" tells
			// PhotoShowActivity to load it with its URI path. finish() takes the grid off the back
			// stack.
			Intent intent = new Intent(GalleryActivity.this, PhotoShowActivity.class);
			intent.putExtra("photoUri",path);
			intent.putExtra("activity", "gallery");
			startActivity(intent);
			finish();
		}
	
		
	}

	@Override
	public void itemNumOverflow(String path) {
		

		
	}

	@Override
	public void itemMaxReached(String path) {
		

		
	}

	@Override
	public void startProgressBar() {
		

		
	}

	@Override
	public void stopProgressBar() {
		

		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses CMSMain together with the activity. onResume undoes this.
		CMSMain.pause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CMSMain.resume(this, this);
	}

}
