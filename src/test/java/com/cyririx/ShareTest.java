/*
 * Checks the path from a gallery photo to the finish screen and its native ad list. It serves one
 * native ad whose image link comes from the inherited serveAd helper and whose required view is a
 * fixed View, then opens a photo and taps next. The started ShareActivity is built from that very
 * intent. The test checks that it shows the bitmap left in Constants and that its share button
 * starts a PNG chooser. It then lays out the ad list and waits for the row image, and finally
 * announces the native action again to check the rebound row.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyririx.helpers.Constants;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

/** The finish screen, opened by the photo screen's next button. */
public class ShareTest extends AppTest {

    @Test
    public void nextOpensFinishScreenThatSharesThePhotoAndListsNativeAds() throws Exception {
        // The same View instance is returned by every mustIncludeView call, so the last assertion
        // can check identity with assertSame rather than only a count.
        final View adChoices = new View(RuntimeEnvironment.getApplication());
        // The anonymous subclass overrides mustIncludeView, which returns null in the stub CMSAd,
        // so this ad carries a required view.
        CMSMain.serveAds("native", Collections.singletonList(new CMSAd("Row ad", "Install",
                serveAd("native", "Row ad").splashHorizontalLink()) {
            @Override
            public View mustIncludeView(Context context) {
                return adChoices;
            }
        }));
        PhotoShowActivity photo = openPhoto("gallery", writePhoto("finish.png", 50, 50, Color.WHITE)).get();
        assertEquals(View.GONE, photo.findViewById(R.id.shareLayout).getVisibility());

        photo.findViewById(R.id.nextBtn).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later read after
        // the share tap sees only what the share screen starts.
        Intent next = shadowOf(photo).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // The bitmap is handed over through the Constants singleton rather than the intent, so it
        // has to be set before ShareActivity is built.
        assertNotNull(Constants.getInstance().shareBitmap);

        // Building from the captured intent gives the share screen exactly the extras the photo
        // screen sent; setup takes it through create, start and resume.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        // assertSame, not equals: the image view must show that very Bitmap object from Constants.
        assertSame(Constants.getInstance().shareBitmap,
                ((BitmapDrawable) ((ImageView) share.findViewById(R.id.shareImageView)).getDrawable()).getBitmap());

        share.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and its type is what the test
        // checks.
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        RecyclerView list = (RecyclerView) share.findViewById(R.id.nativeAdsList);
        // Nothing here runs a real layout pass, so the list is measured and laid out by hand at
        // 320x400; without this it creates no child rows and getChildCount is 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Row ad", ((TextView) row.findViewById(R.id.adTitle)).getText().toString());
        assertEquals("Install", ((TextView) row.findViewById(R.id.buttonAd)).getText().toString());
        final ImageView image = (ImageView) row.findViewById(R.id.imageView);
        // The row image is not yet set right after layout, so the test idles through idleUntil
        // until a drawable appears instead of asserting at once.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        // Reading pixel (5, 5) checks the loaded bitmap's content, not only that some drawable was
        // set.
        assertEquals(Color.MAGENTA, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));

        // The next announce rebinds the row, which holds the ad's own view once.
        share.nativeAvaiableForActionID("native");
        // After the announce the list is measured and laid out again so that the rebound row is
        // actually present before it is inspected.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        ViewGroup mustView = (ViewGroup) list.getChildAt(0).findViewById(R.id.chViewId);
        assertEquals(1, mustView.getChildCount());
        assertSame(adChoices, mustView.getChildAt(0));
    }
}
