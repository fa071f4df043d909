package com.cyririx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.cyririx.helpers.Constants;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Resets the app's static state between tests and holds the steps that the tests share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * The device's media store, which Android asks to scan a capture file before the camera gets
     * it: it hands back the file's own Uri for the camera to write, and holds no rows.
     */
    public static class MediaStoreOfTheDevice extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static final String[] IDS = { "native", "banner", "click", "stickeez" };

    @Before
    public void resetState() {
        // Registered again before every test so camera capture finds a media store to ask.
        Robolectric.setupContentProvider(MediaStoreOfTheDevice.class, MediaStore.AUTHORITY);
        // Granted by default so CameraActivity asks for nothing; tests that deny it grant it again
        // themselves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Constants constants = Constants.getInstance();
        // Constants and the camera lock are static and outlive a test, so each one is set back to
        // what the tests expect.
        constants.putValue("nativeGallery", "YES");
        constants.putValue("hasFinishScreen", "YES");
        // A null colour makes the screens fall back to their default colours.
        constants.putValue("galleryBackgroundColor", null);
        constants.putValue("nativeADtextColor", null);
        constants.mynativeAds.clear();
        constants.shareBitmap = null;
        constants.currSkin = 1;
        // Releases a camera lock that an earlier test may have left set.
        CameraActivity.lockedClick = false;
        // Clears the served ads for every action ID, so each test serves only what it needs.
        for (String id : IDS) {
            CMSMain.serveAds(id, null);
        }
    }

    /** Ends Universal Image Loader's work, so no late answer lands in the next test. */
    @After
    public void stopImageLoading() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** A photo in the Pictures folder, where the camera and the gallery find it. */
    static File writePhoto(String name, int width, int height, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return writeImage(new File(dir, name), width, height, color);
    }

    /** Writes a solid PNG or JPEG of the given size. */
    static File writeImage(File file, int width, int height, int color) throws Exception {
        String name = file.getName();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // Any name not ending in ".png" is written as JPEG.
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Serves one ad whose creative is a PNG that the test writes. */
    static CMSAd serveAd(String actionId, String name) throws Exception {
        // The creative is named by action ID, so serving the same ID again overwrites its file.
        File creative = writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), actionId + ".png"),
                120, 60, Color.MAGENTA);
        CMSAd ad = new CMSAd(name, "Install", "file://" + creative.getAbsolutePath());
        CMSMain.serveAds(actionId, Collections.singletonList(ad));
        return ad;
    }

    /** Opens the photo screen as the gallery hands it a photo, with window focus. */
    static ActivityController<PhotoShowActivity> openPhoto(String activity, File photo) {
        Intent intent = new Intent().putExtra("activity", activity)
                .putExtra(activity.equals("camera") ? "photoPath" : "photoUri", photo.getAbsolutePath());
        ActivityController<PhotoShowActivity> controller =
                Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().windowFocusChanged(true);
        // Runs the work that setup posted, so the screen is settled before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper until the condition holds, as Universal Image Loader answers there. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 250 tries of 20 ms, about 5 s, and returns without failing; the caller's
        // assertion reports the miss.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
