/*
 * Robolectric tests of PhotoShowActivity, opened through AppTest.openPhoto in gallery or camera
 * mode. They read its fields photographyImageView, imageSkinRelLayout, photoSkin and display, and
 * its static matrix, directly. They cover fitting and centring of the photo, EXIF turning through
 * ExifUtil, cycling skins with the arrows, and drag and pinch through the touch listener. They
 * also cover the PNG the share button sends, file deletion on back, and the native ad scroller and
 * sticky ad that the CMS serves.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyririx.customComponents.DrawOnTopPhotoView;
import com.cyririx.customComponents.NativeAdsScroller;
import com.cyririx.helpers.Constants;
import com.cyririx.helpers.ExifUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

/** The photo screen as the gallery and the camera open it: skins, touch, sharing, leaving, ads. */
public class PhotoShowTest extends AppTest {

    /**
     * Copies a matrix's nine entries, so tests can read one by a Matrix index constant such as
     * MTRANS_X.
     */
    static float[] values(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    /** The colour of the overlay's frame, which tells the skins apart. */
    static int overlayColor(PhotoShowActivity photo) {
        // The skin overlay must be the last child of the skin layout, so it draws above the photo.
        // The colour is then read from the top-left pixel of the current skin bitmap.
        View top = photo.imageSkinRelLayout.getChildAt(photo.imageSkinRelLayout.getChildCount() - 1);
        assertTrue(top instanceof DrawOnTopPhotoView);
        return photo.photoSkin.getPixel(0, 0);
    }

    @Test
    public void galleryPhotoIsTurnedByExifScaledToFitAndCentered() throws Exception {
        File file = writePhoto("wide.jpg", 200, 100, Color.GREEN);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        PhotoShowActivity photo = openPhoto("gallery", file).get();
        Bitmap shown = ((BitmapDrawable) photo.photographyImageView.getDrawable()).getBitmap();
        // The screen size sets the fitting factor. On a 320x480 screen the factor is min(3.2, 2.4)
        // = 2.4, which gives a 240x480 photo and an x offset of (320 - 240) / 2 = 40.
        int dw = photo.display.getWidth(), dh = photo.display.getHeight();
        // Upright 100x200, scaled by the smaller factor to fit the screen, then centered.
        float factor = Math.min(dw / 100f, dh / 200f);
        assertEquals((int) (100 * factor), shown.getWidth(), 1);
        assertEquals((int) (200 * factor), shown.getHeight(), 1);
        float[] m = values(PhotoShowActivity.matrix);
        assertEquals((dw - shown.getWidth()) / 2, m[Matrix.MTRANS_X], 0.5f);
        assertEquals((dh - shown.getHeight()) / 2, m[Matrix.MTRANS_Y], 0.5f);
        assertEquals(Color.rgb(229, 57, 53), overlayColor(photo));
    }

    @Test
    public void cameraPhotoIsCenteredOnlyWhenItFits() throws Exception {
        // Camera photos are not scaled, only centred: on a 320-wide screen this 40-wide photo gets
        // an x offset of (320 - 40) / 2 = 140.
        PhotoShowActivity small = openPhoto("camera", writePhoto("small.jpg", 40, 30, Color.RED)).get();
        float[] m = values(PhotoShowActivity.matrix);
        assertEquals((small.display.getWidth() - 40) / 2, m[Matrix.MTRANS_X], 0.5f);
        assertEquals((small.display.getHeight() - 30) / 2, m[Matrix.MTRANS_Y], 0.5f);

        // A photo larger than the screen leaves the shared matrix at identity.
        openPhoto("camera", writePhoto("big.jpg", 2000, 1500, Color.RED));
        assertTrue(PhotoShowActivity.matrix.isIdentity());
    }

    @Test
    public void exifFlipsMirrorAndTurnsSwapSides() throws Exception {
        File file = writePhoto("flip.jpg", 4, 2, Color.BLACK);
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.WHITE);

        // Before any tag is written the orientation reads as normal, so the very same instance
        // comes back.
        assertTrue(ExifUtil.rotateBitmap(file.getAbsolutePath(), bitmap) == bitmap);

        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
        exif.saveAttributes();
        Bitmap flipped = ExifUtil.rotateBitmap(file.getAbsolutePath(), bitmap);
        // A horizontal flip moves the white pixel from (0,0) to (3,0) of the 4x2 bitmap.
        assertEquals(Color.WHITE, flipped.getPixel(3, 0));

        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        Bitmap turned = ExifUtil.rotateBitmap(file.getAbsolutePath(), bitmap);
        // A 270 rotation swaps the sides to 2x4, and the white top-left corner lands at
        // bottom-left (0,3).
        assertEquals(2, turned.getWidth());
        assertEquals(Color.WHITE, turned.getPixel(0, 3));

        // A path with no file makes ExifInterface throw an IOException, which rotateBitmap catches
        // and answers with the input bitmap.
        assertTrue(ExifUtil.rotateBitmap(new File(file.getParent(), "none.jpg").getAbsolutePath(), bitmap) == bitmap);
    }

    @Test
    public void arrowsWrapThroughTheSkinsAndShowTheLockedOne() throws Exception {
        PhotoShowActivity photo = openPhoto("gallery", writePhoto("skins.png", 50, 50, Color.WHITE)).get();
        View next = photo.findViewById(R.id.NextImageView), prev = photo.findViewById(R.id.PrevImageView);

        // Going back from the first shown skin wraps to the grey one. After blue, two more taps
        // land on red again, so the cycle wraps forward too.
        prev.performClick();
        assertEquals(Color.rgb(158, 158, 158), overlayColor(photo));
        next.performClick();
        assertEquals(Color.rgb(229, 57, 53), overlayColor(photo));
        next.performClick();
        assertEquals(Color.rgb(30, 136, 229), overlayColor(photo));
        next.performClick();
        next.performClick();
        assertEquals(Color.rgb(229, 57, 53), overlayColor(photo));
        // Switching skins replaces the overlay instead of stacking another: the layout still has
        // two children, the top one the overlay.
        assertEquals(2, photo.imageSkinRelLayout.getChildCount());
    }

    /**
     * Builds a MotionEvent with one pointer per x,y pair, with pointer ids 0, 1 and so on. For
     * example, touch(ACTION_MOVE, 80, 100, 160, 100) moves two fingers at once.
     */
    static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragMovesAndPinchZoomsThePhoto() throws Exception {
        PhotoShowActivity photo = openPhoto("gallery", writePhoto("touch.png", 50, 50, Color.WHITE)).get();
        ImageView view = photo.photographyImageView;
        float[] before = values(view.getImageMatrix());

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 40));
        float[] dragged = values(view.getImageMatrix());
        // A down at (10,10) and a move to (30,40) translate by (20,30) from the matrix copied on
        // down.
        assertEquals(before[Matrix.MTRANS_X] + 20, dragged[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 30, dragged[Matrix.MTRANS_Y], 0.01f);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The pointer index shifted into the action marks the second finger's down. The fingers
        // are 40 px apart, over MIN_SPACING, so zoom mode starts.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 100, 160, 100));
        float[] zoomed = values(view.getImageMatrix());
        // Spreading from 40 to 80 px gives 80 / 40 = 2. The view's matrix must equal the shared
        // static one that the listener edits.
        assertEquals(2f, zoomed[Matrix.MSCALE_X], 0.01f);
        assertEquals(values(PhotoShowActivity.matrix)[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void shareButtonSendsThePhotoUnderItsSkinAsPng() throws Exception {
        // With hasFinishScreen set to NO, the photo screen shows its own share layout.
        Constants.getInstance().putValue("hasFinishScreen", "NO");
        PhotoShowActivity photo = openPhoto("gallery", writePhoto("share.png", 50, 50, Color.WHITE)).get();
        assertEquals(View.VISIBLE, photo.findViewById(R.id.shareLayout).getVisibility());

        photo.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The sent file is decoded back from the Uri path. It must match the skin layout's size,
        // with the skin colour at corner pixel (2,2) and the white photo showing at the centre.
        Bitmap sent = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(photo.imageSkinRelLayout.getWidth(), sent.getWidth());
        assertEquals(photo.imageSkinRelLayout.getHeight(), sent.getHeight());
        assertEquals(Color.rgb(229, 57, 53), sent.getPixel(2, 2));
        assertEquals(Color.WHITE, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
    }

    @Test
    public void backDeletesACameraPhotoOnlyWithWritePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Back deletes only a camera capture, and only while write permission is granted. With
        // permission denied the capture is kept, and gallery photos stay either way.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File kept = writePhoto("kept.jpg", 20, 20, Color.RED);
        openPhoto("camera", kept).get().onBackPressed();
        assertTrue(kept.exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File gallery = writePhoto("gallery.jpg", 20, 20, Color.RED);
        openPhoto("gallery", gallery).get().onBackPressed();
        assertTrue(gallery.exists());

        File capture = writePhoto("capture.jpg", 20, 20, Color.RED);
        openPhoto("camera", capture).get().onBackPressed();
        assertFalse(capture.exists());
    }

    @Test
    public void nativeAdsScrollerShowsTheAdAndStopsForAnInterstitial() throws Exception {
        serveAd("native", "Scroller ad");
        ActivityController<PhotoShowActivity> controller = openPhoto("gallery", writePhoto("ads.png", 50, 50, Color.WHITE));
        final NativeAdsScroller scroller = (NativeAdsScroller) controller.get().findViewById(R.id.nativeAdsScroller);
        Callable<Boolean> shown = new Callable<Boolean>() {
            public Boolean call() {
                return scroller.getVisibility() == View.VISIBLE;
            }
        };
        // Universal Image Loader answers on the main looper, so the test idles until the scroller
        // turns visible instead of asserting at once.
        idleUntil(shown);
        assertEquals("Scroller ad", ((TextView) scroller.findViewById(R.id.txtNativeAdTitle)).getText().toString());
        assertEquals("Install", ((TextView) scroller.findViewById(R.id.txtNativeAdButtonTitle)).getText().toString());

        // Serving an ad on the click action and then tapping next hides the scroller; pausing and
        // resuming shows it again.
        serveAd("click", "Interstitial");
        controller.get().findViewById(R.id.NextImageView).performClick();
        assertEquals(View.INVISIBLE, scroller.getVisibility());

        controller.pause().resume();
        idleUntil(shown);
        assertEquals(View.VISIBLE, scroller.getVisibility());
    }

    @Test
    public void stickeeIsPutIntoStickyR() throws Exception {
        serveAd("stickeez", "Sticky ad");
        PhotoShowActivity photo = openPhoto("gallery", writePhoto("sticky.png", 50, 50, Color.WHITE)).get();
        // The sticky ad's title is the first child of the CMS view placed in stickyR.
        TextView sticky = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) photo.findViewById(R.id.stickyR)).getChildAt(0)).getChildAt(0);
        assertEquals("Sticky ad", sticky.getText().toString());
    }
}
