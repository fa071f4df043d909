/*
 * Starts the app. onCreate reads key=value settings into the shared Constants singleton, sets up
 * the loading overlay, wires the camera and gallery buttons, and asks for external-storage write
 * permission if it is not yet granted. A camera tap creates an empty JPEG in the public Pictures
 * folder, hands its Uri to the system camera and sets the static lockedClick flag.
 * onActivityResult then opens PhotoShowActivity with that file's path on success, or clears the
 * flag and deletes the file otherwise. The gallery button just starts GalleryActivity.
 */
package com.cyririx;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyririx.helpers.Constants;
import com.cyririx.helpers.LoadingHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The start screen: loads the settings, shows the loading overlay, and takes a photo with the
 * system camera or opens the gallery.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * REQUEST_CAMERA ties the camera's answer back in onActivityResult; REQUEST_PERMISSION tags
	 * the storage request made in onCreate.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PERMISSION = 2;

	/**
	 * Set while the camera is asked for a photo, so a second tap asks nothing; PhotoShowActivity
	 * releases it.
	 */
	public static boolean lockedClick = false;

	/**
	 * Path of the pending capture: set in takePhoto, then read in onActivityResult to forward it
	 * or delete it.
	 */
	File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		// Settings are loaded first, so Constants holds values such as nativeGallery before any
		// later screen reads them.
		loadSettings();

		new LoadingHelper((RelativeLayout) findViewById(R.id.loadingContainer), R.drawable.loading_preview);

		findViewById(R.id.cameraBtn).setOnClickListener(this);
		findViewById(R.id.galleryBtn).setOnClickListener(this);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The request is asynchronous, so the screen stays usable while the permission dialog
			// shows.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_PERMISSION);
		}
	}

	/**
	 * Puts each key=value line of res/raw/settings into Constants.
	 */
	private void loadSettings() {
		try {
			// Only the first '=' splits a line, and both sides are trimmed: "nativeGallery = YES"
			// stores key nativeGallery with value YES, and "a=b=c" stores key a with value b=c. A
			// line with no '=' or with '=' first (eq <= 0) is skipped. A read error is only
			// logged, and lines stored before it stay.
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.settings), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int eq = line.indexOf('=');
					if (eq > 0) {
						Constants.getInstance().putValue(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			} finally {
				// Closing in finally releases the raw resource stream even when readLine or
				// putValue throws.
				reader.close();
			}
		} catch (IOException e) {
			Log.e("loadSettings", "Error while reading settings..." + e.toString());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cameraBtn:
			takePhoto();
			break;

		case R.id.galleryBtn:
			startActivity(new Intent(this, GalleryActivity.class));
			break;
		}
	}

	private void takePhoto() {
		// A second tap while a capture is pending returns here, so only one camera request and one
		// file exist at a time. The flag is freed on cancel below or by PhotoShowActivity.
		if (lockedClick) {
			return;
		}
		lockedClick = true;

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The millisecond timestamp names the file, e.g. IMG_1500000000000.jpg, and the file is
		// created empty for the camera to write into. A creation error is only logged, and the
		// camera still gets the Uri.
		photoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			photoFile.createNewFile();
		} catch (IOException e) {
			Log.e("takePhoto", "Error while creating photo file..." + e.toString());
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On RESULT_OK lockedClick stays set for PhotoShowActivity to release. On any other
		// result, such as a cancel, the flag is freed here and the empty placeholder file is
		// removed.
		if (requestCode == REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, PhotoShowActivity.class);
				intent.putExtra("activity", "camera");
				intent.putExtra("photoPath", photoFile.getAbsolutePath());
				startActivity(intent);
			} else {
				lockedClick = false;
				photoFile.delete();
			}
		}
	}
}
