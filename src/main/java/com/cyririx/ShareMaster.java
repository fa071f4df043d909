/*
 * Shared base for screens that show a composed bitmap, which subclasses supply through
 * getShareBitmap. Overriding setContentView finds the banner container and binds the share button
 * right after any layout is inflated, so a subclass needs only to call setContentView. onResume
 * and onPause resume and pause the ad CMS with this activity as its listener. Of the listener
 * callbacks only the banner ones act here; the others are empty hooks that subclasses such as
 * ShareActivity override.
 */
package com.cyririx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Base of the two share screens: joins the ad CMS, shows its banner in R.id.adView and shares
 * the screen's bitmap as a PNG through the share button (R.id.shareBtn).
 */
public abstract class ShareMaster extends AppCompatActivity implements CMSMain.CMSMainInterface {

	private RelativeLayout adView;

	protected abstract Bitmap getShareBitmap();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// Either view may be absent from a layout: a null adView makes both banner callbacks do
		// nothing, and the share button is bound only when found.
		adView = (RelativeLayout) findViewById(R.id.adView);
		View shareBtn = findViewById(R.id.shareBtn);
		if (shareBtn != null) {
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
		}
	}

	/**
	 * Writes the share bitmap as a PNG into the Pictures folder and offers it to other apps.
	 */
	public void share() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The timestamp keeps each share in a new file, e.g. skin_1500000000000.png. The quality
		// argument of 100 has no effect on PNG, which is lossless.
		File file = new File(dir, "skin_" + System.currentTimeMillis() + ".png");

		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				getShareBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("share", "Error while saving photo..." + e.toString());
			// On a write error nothing is offered, since the intent would point at an absent or
			// partly written file.
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	@Override
	protected void onPause() {
		super.onPause();
		CMSMain.pause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CMSMain.resume(this, this);
	}

	@Override
	public void bannerAvaiableForActionID(String actionID) {
		// The banner is always requested for the cms_banner string, not the reported actionID. Old
		// views are cleared before the new one is added, so the container keeps a single child.
		ViewGroup myAdView = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));

		if (myAdView != null && adView != null) {
			adView.removeAllViews();
			adView.addView(myAdView);
			adView.requestFocus();
			adView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void bannerUnavaibleForActionID(String actionID) {
		if (adView != null) {
			adView.setVisibility(View.GONE);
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
	}

	@Override
	public void hideLoading() {
	}
}
