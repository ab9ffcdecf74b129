/*
 * Drives the scanner helper on a Robolectric activity with a shadow camera: start builds and
 * resumes the helper, synthetic preview frames from ScanFrames are delivered to its camera, and
 * each test checks the recorded results and the camera's preview, zoom and flash state. Results
 * build up across a test until cleared, so a second start within one test clears them first.
 */
package com.syvadex.mobile.qr.ui.zxing;

import static com.syvadex.mobile.qr.ScanFrames.cameraOf;
import static com.syvadex.mobile.qr.ScanFrames.createSurface;
import static com.syvadex.mobile.qr.ScanFrames.deliver;
import static com.syvadex.mobile.qr.ScanFrames.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.zxing.BarcodeFormat;
import com.syvadex.mobile.qr.ScanFrames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CaptureHelperTest {
    private final List<String> results = new ArrayList<>();
    private CaptureHelper helper;
    private SeekBar zoom;
    private ImageView flash;
    private Camera camera;

    @Before
    public void setUp() {
        // AsyncTasks run inline on the calling thread, so any background work the helper starts
        // has finished before the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ScanFrames.giveBackCamera();
    }

    /**
     * The callback and the restart flag are set before onCreate and onResume, and the camera is
     * read only after the surface is created, since the frames are delivered to that camera.
     */
    private void start(boolean autoRestart) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView surface = new SurfaceView(activity);
        zoom = new SeekBar(activity);
        flash = new ImageView(activity);
        helper = new CaptureHelper(activity, surface, zoom, new ViewfinderView(activity), flash);
        // Each result is stored as tag, a colon, then the text; the assertions show the tag is the
        // format name, e.g. "QR_CODE:one".
        helper.setOnCaptureCallback((result, tag) -> results.add(tag + ":" + result));
        helper.autoRestartPreviewAndDecode(autoRestart);
        helper.onCreate();
        helper.onResume();
        createSurface(surface);
        camera = cameraOf(helper);
    }

    @Test
    public void aSingleScanStopsOnItsResultUnlessItRestartsByItself() throws Exception {
        // Without auto restart the first result stops the preview, so even after two idle seconds
        // the frame "two" adds nothing.
        start(false);
        deliver(camera, frame(camera, BarcodeFormat.QR_CODE, "one", false));
        assertFalse(shadowOf(camera).isPreviewing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        deliver(camera, frame(camera, BarcodeFormat.QR_CODE, "two", false));
        assertEquals(List.of("QR_CODE:one"), results);

        // The first helper is destroyed and the list cleared before a second helper is built, so
        // the next assertion counts only the second helper's callbacks.
        helper.onDestroy();
        results.clear();
        start(true);
        deliver(camera, frame(camera, BarcodeFormat.QR_CODE, "one", false));
        // With auto restart the preview stays on, but a frame delivered at once is dropped; only
        // after a second on the main looper is "two" read, giving two results.
        assertTrue(shadowOf(camera).isPreviewing());
        deliver(camera, frame(camera, BarcodeFormat.QR_CODE, "too soon", false));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        deliver(camera, frame(camera, BarcodeFormat.QR_CODE, "two", false));
        assertEquals(List.of("QR_CODE:one", "QR_CODE:two"), results);
    }

    @Test
    public void aBarcodeHeldLevelOnAPortraitScreenIsRead() throws Exception {
        start(false);
        // The last argument of frame is true here, which by the test's name is a barcode held
        // level on a portrait screen; it must still read as CODE_128.
        deliver(camera, frame(camera, BarcodeFormat.CODE_128, "LEVEL-128", true));
        assertEquals(List.of("CODE_128:LEVEL-128"), results);
    }

    @Test
    public void theZoomBarAndTheFlashButtonDriveTheCamera() {
        // These values go on camera 0, which is then released before start, and the test relies on
        // the helper's camera seeing them: a max zoom of 30 and torch among the flash modes.
        Camera first = Camera.open(0);
        Camera.Parameters parameters = first.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        first.release();

        start(false);
        assertEquals(30, zoom.getMax());
        // Progress maps one to one onto the camera zoom: 12 on the bar gives zoom 12.
        zoom.setProgress(12);
        assertEquals(12, camera.getParameters().getZoom());

        assertEquals(View.VISIBLE, flash.getVisibility());
        // Each click toggles between torch and off and mirrors the state in the button's selected
        // flag.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(flash.isSelected());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(flash.isSelected());
    }
}
