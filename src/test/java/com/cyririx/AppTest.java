package com.cyririx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.cyririx.helpers.Constants;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Resets the app's static state between tests and holds the shared steps of the jobs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String[] IDS = { "native", "banner", "click", "stickeez" };

    @Before
    public void resetState() {
        Constants constants = Constants.getInstance();
        constants.putValue("nativeGallery", "YES");
        constants.putValue("hasFinishScreen", "YES");
        constants.putValue("galleryBackgroundColor", null);
        constants.putValue("nativeADtextColor", null);
        constants.mynativeAds.clear();
        constants.shareBitmap = null;
        constants.currSkin = 1;
        CameraActivity.lockedClick = false;
        for (String id : IDS) {
            CMSMain.serveAds(id, null);
        }
    }

    /** Writes a solid PNG or JPEG of the given size into the Pictures folder. */
    static File writePhoto(String name, int width, int height, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Serves one ad whose creative is a PNG that the test writes. */
    static CMSAd serveAd(String actionId, String name) throws Exception {
        File creative = writePhoto(actionId + "_creative.png", 120, 60, Color.MAGENTA);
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
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper until the condition holds, as Universal Image Loader answers there. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
