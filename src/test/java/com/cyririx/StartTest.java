/*
 * Starts whatever activity the manifest marks as the launcher and checks the home screen and its
 * camera button. startLauncher resolves the launch intent through the package manager, so the
 * tests follow the manifest and then assert that it is a CameraActivity. One test waits out the
 * loading container and writes a PNG of the window. The other two tap the camera button, read the
 * output file from the capture intent and feed back an OK or a cancelled result. They check the
 * opened photo screen, the click lock and the removal of the empty file.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.cyririx.helpers.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start screen and its camera button, started from the manifest's launcher entry. */
public class StartTest extends AppTest {

    /** The launcher activity as the manifest names it, started under Robolectric. */
    static Activity startLauncher() throws Exception {
        // getLaunchIntentForPackage gives the package's main launcher entry; if the manifest had
        // none it would return null and the next line would throw.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyririx");
        // asSubclass throws ClassCastException if the named class is not an Activity, instead of
        // building the wrong type.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /** Also the app's start command: saves the home screen in target/start.png. */
    @Test
    public void launcherShowsHomeScreenWithSettingsAndFadesLoading() throws Exception {
        Activity home = startLauncher();

        assertTrue(home instanceof CameraActivity);
        // These settings must already be in Constants once setup has returned.
        assertEquals("263238", Constants.getInstance().getValue("galleryBackgroundColor"));
        assertEquals("YES", Constants.getInstance().getValue("hasFinishScreen"));
        View loading = home.findViewById(R.id.loadingContainer);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Idling the main looper for 3500 ms of fake time runs every delayed main-thread task due
        // in that span, which is what turns the loading container GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.GONE, loading.getVisibility());

        View screen = home.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException on a zero width or height, so this relies
        // on the decor view having been laid out at a real size.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist there.
        FileOutputStream out = new FileOutputStream("target/start.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void cameraOpensTheCapturedPhotoInCameraMode() throws Exception {
        Activity home = startLauncher();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.cameraBtn).performClick();
        // The returned wrapper's intent field is the capture request, and the call also removes it
        // from the queue.
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app chooses where the camera writes; the path is read back from EXTRA_OUTPUT so the
        // test can put a photo there.
        String path = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();

        home.findViewById(R.id.cameraBtn).performClick();
        // A second tap while a capture is pending must start nothing, which shows the click lock
        // is held.
        assertNull(shadow.getNextStartedActivityForResult());

        // Only the file name goes to the inherited writePhoto, while the photo screen is expected
        // to receive the original full path.
        writePhoto(new File(path).getName(), 64, 48, Color.BLUE);
        // receiveResult delivers the result for this request as if the camera had returned OK with
        // no data intent.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent photo = shadow.getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), photo.getComponent().getClassName());
        // The activity extra carries the photo's source: camera here, where ShareTest opens a
        // gallery photo.
        assertEquals("camera", photo.getStringExtra("activity"));
        assertEquals(path, photo.getStringExtra("photoPath"));
    }

    @Test
    public void cancelledCaptureReleasesTheLockAndRemovesTheEmptyFile() throws Exception {
        Activity home = startLauncher();
        home.findViewById(R.id.cameraBtn).performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The file exists before any result arrives, so the app creates it when it starts the
        // capture.
        assertTrue(file.exists());

        shadowOf(home).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // lockedClick is static, so a cancel has to clear it or a stale true would outlive this
        // activity.
        assertFalse(CameraActivity.lockedClick);
        assertFalse(file.exists());
    }
}
