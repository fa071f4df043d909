/*
 * Shows a captured or picked photo under a decorative "skin" overlay that the user can cycle
 * through, and lets the user share or discard the result. onCreate counts the skin drawables,
 * reads the starting skin from Constants and the "activity" extra, and sets up views and the
 * native ad scroller. On the first window focus, the photo is loaded from a file path (camera) or
 * a URI path (gallery). It is positioned with an image matrix and the overlay is placed on top.
 * The prev/next buttons wrap through skins 1..NumOfSkins. The static flags photoSaved and
 * discarded are shared by all instances and are reset in several places. onStop and back
 * navigation delete an unsaved camera photo.
 */
package com.cyririx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.cyririx.adapters.OnImageTouchListener;
import com.cyririx.customComponents.DrawOnTopPhotoView;
import com.cyririx.customComponents.NativeAdsScroller;
import com.cyririx.helpers.Constants;
import com.cyririx.helpers.ExifUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class PhotoShowActivity extends ShareMaster implements View.OnClickListener {

	public Activity activity;
	public Display display;
	/**
	 * Static, so every instance shares it. It is replaced with a new Matrix each time a photo
	 * loads.
	 */
	public static Matrix matrix;

	/**
	 * Reset to false on every skin change, on back press and at the end of every onStop. This
	 * means it only protects the photo from deletion during the onStop that comes right after it
	 * is set.
	 */
	public static boolean photoSaved = false;
	public static boolean discarded = false;

	public Uri photoUri;

	public String activityName;

	public ImageView photographyImageView;
	private ImageView nextImageView, prevImageView;
	public RelativeLayout imageSkinRelLayout,
			skinSelectorRelativeLayout;

	public ArrayList<String> names;
	public ArrayList<Integer> resources;
	public Bitmap photoSkin = null;
	/**
	 * Skins are numbered from 1, and this count is the upper bound for wrapping.
	 */
	static int NumOfSkins;
	static int currentIdSkin = 1;
	LinearLayout shareLayout;
	public static boolean skinSelectedFromGallery = false;

	private RelativeLayout BannerLayout;
	NativeAdsScroller nativeAdsScroller;
	boolean saveFromCamera = false;

	public ArrayList<CMSAd> mynativeAds;

	File f;
	String filePath;
	Intent intent;
	ImageView nextBtn;
	String path;
	/**
	 * Makes the photo load on the first window focus only, not on later focus changes.
	 */
	boolean firstIN = true;

	private void findViews() {

		// Find views
		photographyImageView = (ImageView) findViewById(R.id.photographyImageView);
		imageSkinRelLayout = (RelativeLayout) findViewById(R.id.imageContentRelativeLayout);
		nextImageView = (ImageView) findViewById(R.id.NextImageView);
		prevImageView = (ImageView) findViewById(R.id.PrevImageView);
		skinSelectorRelativeLayout = (RelativeLayout) findViewById(R.id.skinSelectorRelativeLayout);
		BannerLayout = (RelativeLayout) findViewById(R.id.adView);
		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		nextBtn = (ImageView) findViewById(R.id.nextBtn);
		nativeAdsScroller = (NativeAdsScroller) findViewById(R.id.nativeAdsScroller);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_show_activity);

		activity = this;
		CameraActivity.lockedClick = false;

		display = getWindowManager().getDefaultDisplay();

		// Prepare Skins
		listDrawables("skin");

		// Set the number
		NumOfSkins = resources.size();

		// The starting skin comes from the shared Constants singleton, so the skin chosen
		// elsewhere carries over.
		currentIdSkin = Constants.getInstance().currSkin;

		intent = getIntent();
		activityName = intent.getStringExtra("activity");

		// When no "activity" extra is given, the photo is treated as coming from the gallery and
		// is loaded by URI.
		if (activityName == null) {

			activityName = "gallery";
		}

		// Find this view
		findViews();

		// Set click listener for skin selector
		nextImageView.setOnClickListener(this);
		prevImageView.setOnClickListener(this);

		skinSelectorRelativeLayout.setVisibility(View.GONE);
		
		photographyImageView.setImageBitmap(null);
		
		// In finish-screen mode the share row is hidden and the next button becomes a done button.
		// Tapping it snapshots the composed photo and overlay into Constants.shareBitmap and opens
		// ShareActivity.
		if (Constants.getInstance().getValue("hasFinishScreen") != null && Constants.getInstance().getValue("hasFinishScreen")
				.equals("YES")) {
			
			shareLayout.setVisibility(View.GONE);
			nextBtn.setImageResource(getResources().getIdentifier("done_btn",
					"drawable", getPackageName()));

			nextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					//Save bitmap for share screen
					Constants.getInstance().shareBitmap = getShareBitmap();
					
					Intent intent = new Intent(PhotoShowActivity.this,
							ShareActivity.class);
					startActivity(intent);

				}
			});
		}
		
		// -1 is the ARGB int for opaque white. It is passed as both colour arguments.
		int bgColor = -1;
		nativeAdsScroller.setup(NativeAdsScroller.UILCache.INTERNAL_STORAGE,
				NativeAdsScroller.NativeAdsLinkType.HORIZONTAL, 0, R.layout.native_ad_item_scroller,
				true, 4000, bgColor,bgColor, -1);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {


		if (firstIN) 
		{
			/*
			 * if mode is gallery then the initial image should be loaded from
			 * the Uri if it's came from camera from file on the storage
			 */

			if (activityName.equals("camera")) {

				// Camera mode reads a file path from the "photoPath" extra.
				filePath = intent.getStringExtra("photoPath");

				setActivityForCameraMode();

				skinSelectorRelativeLayout.setVisibility(View.VISIBLE);

			} else {

				// GalleryActivity puts a plain path here, so for example "/sdcard/a.jpg" parses to
				// a URI whose getPath() gives back the same path.
				photoUri = Uri.parse(intent.getExtras().getString("photoUri"));

				setActivityForGalleryMode();

				skinSelectorRelativeLayout.setVisibility(View.VISIBLE);
			}

			firstIN = false;
		}

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * If the extra has no path, uses the path field from an earlier load. If decoding fails, the
	 * activity finishes. The photo is centred only when it fits the screen. For example, 800x600
	 * on a 1080x1920 display moves by (140, 660), while a larger photo stays at the origin with an
	 * identity matrix.
	 */
	private void setActivityForCameraMode() {

		// Get The Bitmap from the file and add it to the Photograph ImageView

		if (filePath == null) {

			filePath = path;
		}

		final Bitmap photo = loadPhotoFromFile(filePath);

		if (photo == null) {

			finish();

		} else {

			path = filePath;

			photographyImageView.setScaleType(ImageView.ScaleType.MATRIX);
			photographyImageView.setImageBitmap(photo);
			matrix = new Matrix();

			if (photo.getWidth() <= display.getWidth()
					&& photo.getHeight() <= display.getHeight()) {
				matrix.postTranslate(
						(display.getWidth() - photo.getWidth()) / 2,
						(display.getHeight() - photo.getHeight()) / 2);
			}

			photographyImageView.setImageMatrix(matrix);
			photographyImageView.setOnTouchListener(new OnImageTouchListener());
			photographyImageView.requestFocus();

			addOverlaySkin(currentIdSkin);

		}
	}

	/**
	 * The photo is always scaled to fit the screen first, so it is always centred. For example,
	 * 1080x810 on a 1080x1920 display moves by (0, 555). photoSkin holds this photo only until
	 * addOverlaySkin replaces it with the skin bitmap.
	 */
	private void setActivityForGalleryMode() {

		photoSkin = loadPhotoFromUri(photoUri);
		photographyImageView.setScaleType(ImageView.ScaleType.MATRIX);
		photographyImageView.setImageBitmap(photoSkin);
		matrix = new Matrix();
		matrix.postTranslate((display.getWidth() - photoSkin.getWidth()) / 2,
				(display.getHeight() - photoSkin.getHeight()) / 2);
		photographyImageView.setImageMatrix(matrix);
		photographyImageView.setOnTouchListener(new OnImageTouchListener());

		addOverlaySkin(currentIdSkin);
	}

	// Overlay view for the current skin, recreated on every skin change
	DrawOnTopPhotoView skinDrawOnTopView;

	/**
	 * Replaces the overlay view with one for the given skin number. For id 3 it looks for drawable
	 * "skin3" and falls back to "skin3_locked" when that name does not exist.
	 */
	private void addOverlaySkin(int captureSkinId) {

		// Removes the previous overlay so overlays do not pile up as skins change.
		imageSkinRelLayout.removeView(skinDrawOnTopView);

		if (photoSkin != null) {
			if (photoSkin.isRecycled()) {
				photoSkin = null;
			}
		}

		int identifier = getResources().getIdentifier(
				"skin" + String.valueOf(captureSkinId), "drawable",
				getPackageName());

		if (identifier == 0) {

			// skin is not free, use its locked version

			identifier = getResources().getIdentifier(
					"skin" + String.valueOf(captureSkinId) + "_locked",
					"drawable", getPackageName());
		}

		photoSkin = BitmapFactory.decodeResource(getResources(), identifier);

		skinDrawOnTopView = new DrawOnTopPhotoView(getApplicationContext(),
				photoSkin);
		RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		skinDrawOnTopView.setLayoutParams(rr);

		imageSkinRelLayout.addView(skinDrawOnTopView);

	}

	@Override
	public void onClick(View view) {

		// Any skin change clears photoSaved and the cached file reference f, so the new
		// composition counts as unsaved.
		switch (view.getId()) {
		case R.id.PrevImageView:
			if (photoSaved) {
				photoSaved = false;
			}
			f = null;
			displayPrevSkin();
			break;

		case R.id.NextImageView:
			if (photoSaved) {
				photoSaved = false;
			}

			f = null;
			displayNextSkin();
			break;
		}
	}

	private void displayPrevSkin() {
		// Wraps backwards. With 5 skins, going back from 1 gives 5. Values below 1 do nothing,
		// including no interstitial.
		if ((currentIdSkin >= 1)) {
			if (currentIdSkin == 1) {
				currentIdSkin = NumOfSkins;

			} else {
				currentIdSkin--;
			}

			addOverlaySkin(currentIdSkin);
			
			//Interstitial for click action id
			if (CMSMain.isADreadyForActionID(this,getString(R.string.cms_click))) {
				CMSMain.showInterstitialForActionID(this,getString(R.string.cms_click));
			}

		}
	}

	private void displayNextSkin() {
		// Wraps forwards. With 5 skins, going forward from 5 gives 1. Values above NumOfSkins do
		// nothing.
		if ((currentIdSkin <= NumOfSkins)) {
			if (currentIdSkin == NumOfSkins) {
				currentIdSkin = 1;
			} else {
				currentIdSkin++;
			}

			addOverlaySkin(currentIdSkin);
			
			//Interstitial for click action id
			if (CMSMain.isADreadyForActionID(this,getString(R.string.cms_click))) {
				CMSMain.showInterstitialForActionID(this,getString(R.string.cms_click));
			}

		}
	}

	@Override
	public void setContentView(int id) {

		super.setContentView(id);
	}

	@Override
	protected Bitmap getShareBitmap() {
		
		// Turns on the drawing cache and returns the cached bitmap of the photo with its overlay.
		// onResume turns the cache off again, which drops this cached bitmap so the next snapshot
		// is rebuilt.
		imageSkinRelLayout.setDrawingCacheEnabled(true);
		return imageSkinRelLayout.getDrawingCache();
	}

	/**
	 * Method for loading photo from file on the storage
	 * 
	 * @param photoPath
	 *            Absolute path to file
	 * @return Bitmap object, or null if loading failed
	 */

	public Bitmap loadPhotoFromFile(String photoPath) {

		// Decodes at full size in ARGB_8888. Any exception is logged and null is returned.
		// decodeFile also returns null for a file it cannot decode, and callers treat null as
		// failure.
		File pictureFile = null;
		Bitmap bitmap = null;

		try {
			pictureFile = new File(photoPath);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(),
					options);

		} catch (Exception e) {
			Log.e("loadPhotoFromFile",
					"Error while loading photo..." + e.toString());
		}

		return bitmap;
	}

	/**
	 * Method for loading bitmap from Uri, rotated by its EXIF data and scaled
	 * to fit the screen
	 * 
	 * @param uri
	 * @return Bitmap object
	 */

	private Bitmap loadPhotoFromUri(Uri uri) {

		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;

		bmpFactoryOptions.inJustDecodeBounds = false;
		// Decodes the whole file at full size and then applies the EXIF rotation before working
		// out the scale.
		Bitmap bmp = BitmapFactory.decodeFile(uri.getPath(),
				bmpFactoryOptions);

		bmp = ExifUtil.rotateBitmap(uri.getPath(), bmp);

		float factorW = (float) dw / bmp.getWidth();
		float factorH = (float) dh / bmp.getHeight();

		// The smaller ratio fits the photo on screen and keeps its aspect. For example, 4000x3000
		// on 1080x1920 gives factorW 0.27 and factorH 0.64, so 0.27 is used and the result is
		// 1080x810.
		float factor = Math.min(factorW, factorH);

		return scaleImage(bmp, factor);

	}

	// Scale an image to a new bitMap with a different size on the screen

	private Bitmap scaleImage(Bitmap bitmap, float factor) {

		// createBitmap can return the source itself when nothing changes. Either way the result is
		// returned, and the source is not recycled here.
		Matrix matrix = new Matrix();
		matrix.postScale(factor, factor);

		// Create a new Bitmap that should have the new sixe and return it

		Bitmap workBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		if (bitmap != workBitmap) {

			return workBitmap;
		} else {

			return bitmap;
		}
	}

	// Discard Photo if someone went back

	public void discardPhoto() 
	{

		// Only camera photos are deleted. The MediaStore row goes first, then the file itself, and
		// both only when write permission has been granted.
		if (activityName.equals("camera")) 
		{

			if (filePath != null) 
			{

				File fdelete = new File(filePath);
				if (fdelete.exists()) 
				{
					if (ContextCompat.checkSelfPermission(PhotoShowActivity.this,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) 
					 {
						deleteFileFromMediaStore(fdelete);
						fdelete.delete();
					}
				}
			}
		}
	}

	/**
	 * This method also needs the <uses-permission
	 * android:name="android.permission.WRITE_EXTERNAL_STORAGE" /> permission if
	 * you want to delete a file that is not yours.
	 * 
	 * @param file
	 */

	public void deleteFileFromMediaStore(File file) {
		String absolutePath;
		try {
			// Matches the MediaStore DATA column against the canonical path first. If resolving it
			// fails, the absolute path is used instead.
			absolutePath = file.getCanonicalPath();
		} catch (IOException e) {
			absolutePath = file.getAbsolutePath();
		}

		Uri uri;

		// Above API 10 the general Files content URI is used, so the delete is not limited to the
		// image table.
		if (Build.VERSION.SDK_INT > 10) {
			uri = MediaStore.Files.getContentUri("external");
		} else {
			uri = MediaStore.Images.Media.getContentUri("external");
		}
		int result = getContentResolver().delete(uri,
				MediaStore.MediaColumns.DATA + "=?",
				new String[] { absolutePath });
		if (result == 0) {
			Toast.makeText(this, "Photo deleted!", Toast.LENGTH_SHORT).show();
			// If the above returned 0, try the current path
			String path = file.getAbsolutePath();
			// If the canonical path matched no rows, the delete is tried once more with the
			// absolute path, but only when the two paths differ.
			if (!path.equals(absolutePath)) {
				getContentResolver().delete(uri,
						MediaStore.MediaColumns.DATA + "=?",
						new String[] { path });
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent Data) {

		super.onActivityResult(requestCode, resultCode, Data);
	}

	public void exitWithoutSaving() {

		discardPhoto();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Stops the ad scroller on every stop, not only when the activity is finishing.
		nativeAdsScroller.stop();

		// Cleans up only when the activity is really finishing and the photo was not saved. The
		// camera file is kept if saveFromCamera is set, and the loaded bitmap is recycled.
		if (isFinishing() && !photoSaved) {

			if (!saveFromCamera) {

				discardPhoto();
			}
			if (photoSkin != null) {

				photoSkin.recycle();
				photoSkin = null;

			}

			Log.d("ON STOP", "Cleaning...");
		}

		photoSaved = false;
	}

	@Override
	public void onResume() {
		
		//resume native ads scroller
		if (nativeAdsScroller != null) {
			// Restarts the ad scroller before the superclass resume.
			nativeAdsScroller.resume();
		}
		
		super.onResume();

		intent = getIntent();
		filePath = intent.getStringExtra("photoPath");
		// A missing extras bundle or missing "photoUri" throws here and is ignored. In that case
		// photoUri keeps its previous value.
		try {
			photoUri = Uri.parse(intent.getExtras().getString("photoUri"));
		} catch (Exception e) {
		}

		// With neither a path nor a URI there is nothing to show, so the activity closes.
		if (filePath == null && photoUri == null) {

			finish();
		} else {

			imageSkinRelLayout.setDrawingCacheEnabled(false);
			// Adds the overlay again for the current skin, for example after returning from
			// another screen. The first-focus load calls addOverlaySkin again and replaces this
			// view.
			addOverlaySkin(currentIdSkin);

			skinSelectedFromGallery = false;
		}

	}

	@Override
	public void onBackPressed() {

		// Clears both static flags before leaving, so a later instance does not see them set.
		discarded = false;
		photoSaved = false;
		if (!saveFromCamera) {

			exitWithoutSaving();
		}
		finish();

	}

	@Override
	public void fullScreenADclosedForActionID(String actionId) {
		
		if (nativeAdsScroller != null) {
			// Passes full-screen ad shown and closed events on to the native ad scroller.
			nativeAdsScroller.fullScreenADclosedForActionID();
		}
		
	}

	@Override
	public void fullScreenADdisplayedForActionID(String actionId) {
		
		if (nativeAdsScroller != null) {
			nativeAdsScroller.fullScreenADdisplayedForActionID();
		}
		
	}

	public void listDrawables(String prefix) {

		// Collects, by reflection, every drawable whose name starts with the prefix. For "skin"
		// that also includes names such as "skin3_locked". Class.getFields gives no fixed order,
		// so only the size of these lists is safe to rely on.
		Field[] fields = R.drawable.class.getFields();

		resources = new ArrayList<Integer>();
		names = new ArrayList<String>();

		for (Field field : fields) {

			if (field.getName().startsWith(prefix)) {
				int resImg = getResources().getIdentifier(field.getName(),
						"drawable", getPackageName());
				names.add(field.getName());
				resources.add(resImg);
			}
		}
	}
	
	@Override
	public void stickeeAvaiableForActionID(String actionID) 
	{
		// Uses the cms_stickeez id whatever actionID is passed. Failures while showing the stickee
		// are swallowed.
		super.stickeeAvaiableForActionID(getString(R.string.cms_stickeez));

		try {
			CMSMain.showStickeeForActionID(this, getString(R.string.cms_stickeez));

		} catch (Exception e) {
		}
		

	}
	
	@Override
	public void stickeeViewAvaiableForActionID(String actionID) {
		super.stickeeViewAvaiableForActionID(actionID);

		// The sticky view is placed only if the current layout has a stickyR container.
		// removeAllViews stops views from stacking.
		RelativeLayout stickyR = (RelativeLayout)findViewById(R.id.stickyR);
		
		if (stickyR != null) {
			
			//Try to get sticky view
			ViewGroup mySticky = CMSMain.stickyViewForActionID(this,
					getString(R.string.cms_stickeez));
			
			
			if (mySticky != null) {
				
				stickyR.removeAllViews();
				stickyR.addView(mySticky);
			}
		}
		
	}
	
	@Override
	public void nativeAvaiableForActionID(String actionID) {
		
		// Same conditions as the gallery screen: nativeGallery must be exactly "YES" and the id
		// must match cms_native, ignoring case. The scroller gets a shallow copy of the list.
		if (Constants.getInstance().getValue("nativeGallery") != null) {
			
			if (Constants.getInstance().getValue("nativeGallery").equals("YES")) {
				
				if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
					
					mynativeAds = (ArrayList<CMSAd>) CMSMain.getNativeAdsForActionID(this, actionID);
					
					
					if (mynativeAds != null &&	mynativeAds.size()>0) {
						
						if (nativeAdsScroller != null) {
							
							ArrayList<CMSAd> adsClone = (ArrayList<CMSAd>)mynativeAds.clone();
							nativeAdsScroller.refreshNativeAds(this, adsClone);
						}
						
						
					}
					
					
				}
			}
		}

	}

}
