/*
 * Final screen built on ShareMaster. It shows the bitmap held in Constants.shareBitmap, which the
 * inherited share button also saves, and lists native ads in a RecyclerView. When the ad CMS
 * reports native ads for the configured action ID and nativeGallery is YES, it stores them in
 * Constants.mynativeAds and refreshes the adapter.
 */
package com.cyririx;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyririx.adapters.NativeAdAdapter;
import com.cyririx.helpers.Constants;

import java.util.ArrayList;

/**
 * The finish screen: shows the composed photo, shares it, and lists the native ads.
 */
public class ShareActivity extends ShareMaster {

	private NativeAdAdapter nativeAdAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		((ImageView) findViewById(R.id.shareImageView)).setImageBitmap(getShareBitmap());

		RecyclerView nativeAdsList = (RecyclerView) findViewById(R.id.nativeAdsList);
		nativeAdsList.setLayoutManager(new LinearLayoutManager(this));
		nativeAdAdapter = new NativeAdAdapter(this, ImageLoader.getInstance());
		nativeAdsList.setAdapter(nativeAdAdapter);
	}

	@Override
	protected Bitmap getShareBitmap() {
		return Constants.getInstance().shareBitmap;
	}

	@Override
	public void nativeAvaiableForActionID(String actionID) {
		// Both checks must pass: the setting must equal "YES" exactly, while the action ID is
		// compared without regard to case. A null ad list leaves the previously stored list in
		// place.
		if ("YES".equals(Constants.getInstance().getValue("nativeGallery"))
				&& actionID.equalsIgnoreCase(getString(R.string.cms_native))) {

			ArrayList<CMSAd> ads = CMSMain.getNativeAdsForActionID(this, actionID);

			if (ads != null) {
				Constants.getInstance().mynativeAds = ads;
				nativeAdAdapter.notifyDataSetChanged();
			}
		}
	}
}
