/*
 * Tests of the scanner screen in Robolectric, covering camera scanning, batch scanning and picking
 * an image from the gallery. Each test checks the intents the screen starts, its toasts, its
 * permission requests and its view states. Each test starts the activity with a chosen set of
 * granted permissions, and the kept controller lets a test walk it through pause, stop, restart
 * and destroy. Frames reach the scanner only after liveCamera has created the preview surface and
 * read the camera back from the activity's helper. setUp registers a back camera and makes
 * AsyncTask work run inline before any activity exists.
 */
package com.syvadex.mobile.qr;

import static com.syvadex.mobile.qr.ScanFrames.cameraOf;
import static com.syvadex.mobile.qr.ScanFrames.createSurface;
import static com.syvadex.mobile.qr.ScanFrames.deliver;
import static com.syvadex.mobile.qr.ScanFrames.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** J2, J3 and J4: scanning with the camera, in batch, and from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {
    /**
     * Set by start; it lets a lifecycle test drive the same activity through pause, stop, restart,
     * resume and destroy, and it is null until start runs.
     */
    private ActivityController<ScannerActivity> controller;

    @Before
    public void setUp() {
        // Any AsyncTask the activity starts now runs its background work on the calling thread, so
        // only work posted to the main looper still needs idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This is registered before any activity is built, so a back camera with orientation 90
        // exists when setup runs.
        ScanFrames.giveBackCamera();
    }

    /**
     * Grants exactly the given permissions, or none when called with no arguments, before setup
     * runs create, start and resume, so the activity sees that state from creation on.
     */
    private ScannerActivity start(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        return controller.get();
    }

    /**
     * With the camera permission this container holds three children: the SurfaceView at index 0
     * and the batch label TextView at index 2; without it, it is empty.
     */
    private static ViewGroup preview(Activity activity) {
        return activity.findViewById(R.id.previewContainer);
    }

    /** The camera as the helper holds it, its surface created. */
    private static Camera liveCamera(ScannerActivity activity) {
        // surfaceCreated is fired on the SurfaceView first, and only then is the private camera
        // field read by reflection; the caller then expects that camera to be previewing.
        createSurface((SurfaceView) preview(activity).getChildAt(0));
        return cameraOf(ReflectionHelpers.getField(activity, "captureHelper"));
    }

    /**
     * Each call takes the next intent off the shadow's queue, so it returns null once the queue is
     * empty; tests also call it just to drain an entry.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void cameraScanOpensDetailForEachDecodedFrame() throws Exception {
        ScannerActivity activity = start(Manifest.permission.CAMERA);
        // Three preview children appear only when the camera permission is held at creation.
        assertEquals(3, preview(activity).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_permission).getVisibility());
        Camera camera = liveCamera(activity);
        assertTrue(shadowOf(camera).isPreviewing());

        // A frame with no code, only uniform grey luma, must start nothing.
        deliver(camera, frame(camera, null, null, false));
        assertNull(nextStarted(activity));

        // A decoded QR frame opens the detail screen with the format name, the content and an
        // empty description, plays one tone and vibrates.
        deliver(camera, frame(camera, BarcodeFormat.QR_CODE, "hello scanner", false));
        Intent detail = nextStarted(activity);
        assertEquals(CodeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("QR_CODE", detail.getStringExtra("CODE_TYPE"));
        assertEquals("hello scanner", detail.getStringExtra("CODE_CONTENT"));
        assertEquals("", detail.getStringExtra("CODE_DESCRIPTION"));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // back from the detail screen: the camera was released on pause and is opened again
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        controller.restart().resume();
        // The old Camera object stays released, so the surface is created again and the new camera
        // is read from the helper before a frame is delivered.
        camera = liveCamera(activity);
        deliver(camera, frame(camera, BarcodeFormat.EAN_13, "4006381333931", false));
        assertEquals("EAN_13", nextStarted(activity).getStringExtra("CODE_TYPE"));

        // Destroying the activity must leave the current camera released as well.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void withoutCameraPermissionTheCameraButtonAsksAndAGrantShowsTheCamera() {
        // With no permission granted, the preview stays empty and the permission layout is shown.
        ScannerActivity activity = start();
        assertEquals(0, preview(activity).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_permission).getVisibility());

        activity.findViewById(R.id.iv_opencamera).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // The camera button asks for the camera permission with request code 1 when no rationale
        // is due.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is made both in the shadow application and through the result callback; the
        // preview then gains its three children without a restart.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, preview(activity).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_permission).getVisibility());
    }

    @Test
    public void whenARationaleIsDueTheSettingsDialogOpensAppSettingsAndChecksAgainOnReturn() {
        ScannerActivity activity = start();
        // With a rationale due, the camera button shows a dialog instead of asking for the
        // permission directly.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.findViewById(R.id.iv_opencamera).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button click posted to the main looper before the started
        // intent is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings intent targets this app through a package: URI built from its own package
        // name.
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

        // Coming back from settings, even cancelled, makes the activity request the camera
        // permission again, this time with code 99.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(99, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
    }

    @Test
    public void batchModeCollectsDistinctCodesAndHandsThemToBatchActivity() throws Exception {
        ScannerActivity activity = start(Manifest.permission.CAMERA);
        Camera camera = liveCamera(activity);
        TextView label = (TextView) preview(activity).getChildAt(2);
        // Before batch mode is on, clicking the label starts nothing.
        label.performClick();
        assertNull(nextStarted(activity));

        // Turning batch mode on swaps the icon to ic_stack_on, shows the label and toasts
        // toast_batch.
        activity.findViewById(R.id.ivBatchScan).performClick();
        ImageView batchIcon = activity.findViewById(R.id.ivBatchScan);
        assertEquals(R.drawable.ic_stack_on, shadowOf(batchIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(activity.getString(R.string.toast_batch), ShadowToast.getTextOfLatestToast());

        deliver(camera, frame(camera, BarcodeFormat.QR_CODE, "alpha", false));
        // In batch mode each new code toasts its own text instead of opening the detail screen.
        assertEquals("alpha", ShadowToast.getTextOfLatestToast());
        // The frames are spaced by a second of main-looper time, so work delayed by the previous
        // decode has run before the next frame.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        deliver(camera, frame(camera, BarcodeFormat.EAN_13, "4006381333931", false));
        assertEquals("4006381333931", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int toasts = ShadowToast.shownToastCount();
        deliver(camera, frame(camera, BarcodeFormat.QR_CODE, "alpha", false));
        // The repeated "alpha" adds no toast and starts nothing, so batch mode collects a code
        // only once.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(nextStarted(activity));
        // The label lists each collected code followed by " , ".
        assertTrue(label.getText().toString().contains("alpha , "));
        assertTrue(label.getText().toString().contains("4006381333931 , "));

        label.performClick();
        Intent batch = nextStarted(activity);
        assertEquals(BatchActivity.class.getName(), batch.getComponent().getClassName());
        Map<String, String> expected = new HashMap<>();
        expected.put("alpha", "QR_CODE");
        expected.put("4006381333931", "EAN_13");
        // The map goes from content to format name; comparing as maps makes the order of
        // collection irrelevant.
        assertEquals(expected, batch.getSerializableExtra("bts_map"));

        // Turning batch mode off hides and clears the label, a label click then starts nothing,
        // and the next decoded frame opens the detail screen again.
        activity.findViewById(R.id.ivBatchScan).performClick();
        assertEquals(View.GONE, label.getVisibility());
        assertEquals("", label.getText().toString());
        label.performClick();
        assertNull(nextStarted(activity));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        deliver(camera, frame(camera, BarcodeFormat.QR_CODE, "alpha", false));
        assertEquals(CodeDetailActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** The media store's answer for a picked image: its DATA column. */
    public static class PickedImages extends ContentProvider {
        /**
         * The test sets this before each picked result is handled; query ignores its arguments, so
         * any URI under this provider resolves to this one path.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A single-column cursor with one row is enough for a lookup of the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a PNG type, matching the images imageFile writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a 300 by 300 PNG with black modules on white; a null text gives an empty square
     * BitMatrix, so the image is all white and holds no code.
     */
    static File imageFile(File dir, String name, String qrText) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix code = qrText == null ? new BitMatrix(300) : new MultiFormatWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    private static Intent pickImage(Activity activity) {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, chooser.requestCode);
        assertEquals(chooser.intent, nextStarted(activity));
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        return chooser.intent;
    }

    @Test
    public void galleryScanDecodesThePickedImage() throws Exception {
        // With the storage permission granted, the gallery button opens the picker at once.
        ScannerActivity activity = start(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PickedImages.class, "picked.images");
        Intent picked = new Intent().setData(Uri.parse("content://picked.images/1"));

        activity.findViewById(R.id.btnGallery).performClick();
        // The path is set after the click but before the result, because it is read only when the
        // result is handled.
        PickedImages.path = imageFile(activity.getCacheDir(), "code.png", "from the gallery").getPath();
        shadowOf(activity).receiveResult(pickImage(activity), Activity.RESULT_OK, picked);
        assertNull(nextStarted(activity));
        // The detail screen starts only after main-looper time passes, so 200 ms of idling comes
        // before the check.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent detail = nextStarted(activity);
        assertEquals(CodeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("QR_CODE", detail.getStringExtra("CODE_TYPE"));
        assertEquals("from the gallery", detail.getStringExtra("CODE_CONTENT"));

        // A downloads document whose id is "raw:" and the file's path, as newer systems give it.
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "DownloadStorageProvider";
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(activity.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        activity.findViewById(R.id.btnGallery).performClick();
        String raw = "raw:" + imageFile(activity.getCacheDir(), "download.png", "from downloads").getPath();
        Intent download = new Intent().setData(DocumentsContract.buildDocumentUri(downloads.authority, raw));
        shadowOf(activity).receiveResult(pickImage(activity), Activity.RESULT_OK, download);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("from downloads", nextStarted(activity).getStringExtra("CODE_CONTENT"));

        // The second gallery button takes the same picker path; a blank image toasts toast_pic_err
        // at once and starts nothing even after idling.
        activity.findViewById(R.id.iv_opengallery).performClick();
        PickedImages.path = imageFile(activity.getCacheDir(), "blank.png", null).getPath();
        shadowOf(activity).receiveResult(pickImage(activity), Activity.RESULT_OK, picked);
        assertEquals(activity.getString(R.string.toast_pic_err), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(nextStarted(activity));
    }

    @Test
    public void galleryWithoutStorageAsksFirstAndOpensThePickerAfterwards() {
        ScannerActivity activity = start();
        activity.findViewById(R.id.iv_opengallery).performClick();
        // The permission request shows up as an activity started for result with code 2, and the
        // next line drains it, so pickImage later finds only the picker.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        nextStarted(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Granting storage through the callback opens the picker that the click asked for.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(pickImage(activity));
    }
}
