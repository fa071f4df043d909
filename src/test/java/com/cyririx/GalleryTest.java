/*
 * Robolectric tests of the gallery path, run after AppTest has reset Constants and the served ads.
 * Each opens CameraActivity, clicks its gallery button and builds GalleryActivity from the intent
 * that was started. They check the photo grid and its item click, and that native ads join the
 * grid only while nativeGallery is YES. They also check that a served banner appears in the adView
 * of both the gallery and the photo screen, and hides when the CMS reports it unavailable.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyririx.helpers.Constants;
import com.kovacnicaCmsLibrary.models.CMSAd;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import me.crosswall.photo.pick.views.CustomPickPhotoView;

/** The gallery picker, opened from the home screen, its native ad cells and the banner. */
public class GalleryTest extends AppTest {

    static GalleryActivity openGallery() throws Exception {
        // Going through the home screen also runs its settings load, and checks that the gallery
        // button really targets GalleryActivity.
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class).setup().get();
        home.findViewById(R.id.galleryBtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    @Test
    public void pickingAPhotoOpensItOnceInGalleryMode() throws Exception {
        File photo = writePhoto("picked.jpg", 64, 48, Color.BLUE);
        GalleryActivity gallery = openGallery();
        CustomPickPhotoView grid = (CustomPickPhotoView) gallery.findViewById(R.id.gridGallery);

        // Pictures holds only the one photo written above, so the grid has a single cell. The
        // background colour is the one the gallery uses while galleryBackgroundColor is reset to
        // null.
        assertEquals(4, grid.getNumColumns());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(Color.parseColor("#263238"),
                ((ColorDrawable) gallery.findViewById(R.id.container).getBackground()).getColor());

        // Two clicks must start only one PhotoShowActivity: the second getNextStartedActivity
        // returns null, and the gallery is finishing after the first pick.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("gallery", open.getStringExtra("activity"));
        assertEquals(photo.getAbsolutePath(), open.getStringExtra("photoUri"));
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void nativeAdsBecomeGridCellsOnlyWithNativeGallery() throws Exception {
        writePhoto("photo.jpg", 64, 48, Color.BLUE);
        CMSAd ad = serveAd("native", "Grid ad");
        CustomPickPhotoView grid = (CustomPickPhotoView) openGallery().findViewById(R.id.gridGallery);
        // One served native ad plus one photo make two cells, with the ad first at position 0. Its
        // title is white while nativeADtextColor is null, and the cell is clickable.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(ad, grid.getAdapter().getItem(0));
        TextView cell = (TextView) grid.getAdapter().getView(0, null, grid);
        assertEquals("Grid ad", cell.getText().toString());
        assertEquals(Color.WHITE, cell.getCurrentTextColor());
        assertTrue(cell.hasOnClickListeners());

        // A gallery built after the setting is switched to NO shows only the photo cell.
        Constants.getInstance().putValue("nativeGallery", "NO");
        grid = (CustomPickPhotoView) Robolectric.buildActivity(GalleryActivity.class).setup().get()
                .findViewById(R.id.gridGallery);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void bannerShowsOnGalleryAndPhotoScreensAndHidesWhenUnavailable() throws Exception {
        serveAd("banner", "Banner ad");
        GalleryActivity gallery = openGallery();
        ViewGroup galleryBanner = (ViewGroup) gallery.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, galleryBanner.getVisibility());
        // The banner title sits two levels down: adView holds the CMS view, whose first child is
        // the title.
        assertEquals("Banner ad", ((TextView) ((ViewGroup) galleryBanner.getChildAt(0)).getChildAt(0)).getText().toString());
        gallery.bannerUnavaibleForActionID("banner");
        assertEquals(View.GONE, galleryBanner.getVisibility());

        PhotoShowActivity photo = openPhoto("gallery", writePhoto("banner.png", 50, 50, Color.WHITE)).get();
        ViewGroup photoBanner = (ViewGroup) photo.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, photoBanner.getVisibility());
        assertEquals(1, photoBanner.getChildCount());
        photo.bannerUnavaibleForActionID("banner");
        assertEquals(View.GONE, photoBanner.getVisibility());
    }
}
