/*
 * Drives a scanner screen from its lifecycle. onCreate wires the surface callback, the zoom bar
 * and the torch button, and onResume opens and configures the back camera. Decoding starts once
 * the camera is open and the surface exists, whichever comes second. Each frame is requested with
 * a one-shot callback and decoded on the thread pool by DecodeTask; handleResult, back on the main
 * thread, either requests another frame or beeps, reports to OnCaptureCallback and then stops or
 * schedules a restart. The fields camera, hasSurface, previewing and decoding are the shared state
 * these entry points check, and onPause resets them and releases the camera.
 */
package com.syvadex.mobile.qr.ui.zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * Runs the camera of a scanner screen: opens the back camera, previews into the SurfaceView,
 * decodes preview frames with zxing one at a time and hands each result, with a beep and a
 * vibration, to the OnCaptureCallback. The SeekBar zooms and the flash button toggles the torch.
 */
public class CaptureHelper implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Pause before decoding goes on after a result, so that a code held in view is not reported
     * again many times a second.
     */
    private static final long RESTART_DELAY_MILLIS = 1000L;

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final SeekBar zoomBar;
    private final ViewfinderView viewfinderView;
    private final ImageView flashButton;
    private final BeepManager beepManager;
    /**
     * A main-looper handler used for the delayed restart, so that onPause can cancel a pending
     * restart by removing restartDecode.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every decode. decode resets it after each attempt, so no state carries over from
     * one frame to the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Kept in a field so that the same instance can be posted in handleResult and removed in
     * onPause.
     */
    private final Runnable restartDecode = new Runnable() {
        @Override
        public void run() {
            startPreviewAndDecode();
        }
    };

    private OnCaptureCallback onCaptureCallback;
    private Camera camera;
    /**
     * Set and cleared by the surface callbacks. onResume starts the preview only while it is true.
     */
    private boolean hasSurface;
    /**
     * True from startPreview until the stop in handleResult or onPause. While it is set,
     * startPreviewAndDecode skips attaching the display.
     */
    private boolean previewing;
    /**
     * Gates both onPreviewFrame and handleResult, so a frame or result that arrives after a
     * success or after onPause is dropped.
     */
    private boolean decoding;
    private boolean continuousScan;
    private boolean autoRestart;
    /**
     * Mirrors the flash mode last set by setTorch. onPause resets it together with the button's
     * selected state.
     */
    private boolean torchOn;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, SeekBar zoomBar,
                         ViewfinderView viewfinderView, ImageView flashButton) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.zoomBar = zoomBar;
        this.viewfinderView = viewfinderView;
        this.flashButton = flashButton;
        this.beepManager = new BeepManager(activity);
    }

    public void setOnCaptureCallback(OnCaptureCallback onCaptureCallback) {
        this.onCaptureCallback = onCaptureCallback;
    }

    public void playBeep(boolean playBeep) {
        beepManager.setPlayBeep(playBeep);
    }

    public void vibrate(boolean vibrate) {
        beepManager.setVibrate(vibrate);
    }

    /**
     * When on, decoding goes on after each result.
     */
    public void continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
    }

    /**
     * When on, a single scan restarts by itself after its result; when off, the preview stops on
     * the result's frame until the next onResume.
     */
    public void autoRestartPreviewAndDecode(boolean autoRestart) {
        this.autoRestart = autoRestart;
    }

    public void onCreate() {
        // Registering the holder callback here lets surfaceCreated and surfaceDestroyed keep
        // hasSurface current; onDestroy removes it again.
        surfaceView.getHolder().addCallback(this);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar can move while the camera is closed, and then the change is ignored.
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    if (parameters.isZoomSupported()) {
                        // The progress is clamped to the camera's maximum: progress 40 with
                        // getMaxZoom 30 sets zoom 30. onResume also sets the bar's maximum to that
                        // same value.
                        parameters.setZoom(Math.min(progress, parameters.getMaxZoom()));
                        camera.setParameters(parameters);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the remembered state rather than reading the flash mode back from
                // the camera.
                setTorch(!torchOn);
            }
        });
    }

    /**
     * Opens the camera unless it is open already; the preview starts once the surface exists.
     */
    public void onResume() {
        // Returning early keeps a camera that is already open, so a second onResume does not open
        // it again.
        if (camera != null) {
            return;
        }
        // findBackCamera gives -1 only when the device reports no camera, and then nothing is
        // opened.
        int cameraId = findBackCamera();
        if (cameraId < 0) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // in use by another app, or the permission was withdrawn
            return;
        }
        // A null camera is treated like a failure to open.
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Turns the preview to match the screen. A sensor mounted at 90 degrees gives (90 - 0 +
        // 360) % 360 = 90 at ROTATION_0 and (90 - 270 + 360) % 360 = 180 at ROTATION_270. Adding
        // 360 keeps the value non-negative before the modulo.
        camera.setDisplayOrientation((info.orientation - displayRotation() + 360) % 360);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is set only where the camera lists it; otherwise the focus mode
        // is left as it is.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // A camera without zoom gets a bar whose maximum is 0, so the bar cannot change anything.
        zoomBar.setMax(parameters.isZoomSupported() ? parameters.getMaxZoom() : 0);
        List<String> flashModes = parameters.getSupportedFlashModes();
        boolean hasTorch = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        flashButton.setVisibility(hasTorch ? View.VISIBLE : View.INVISIBLE);
        // If the surface arrives later, surfaceCreated starts the preview instead.
        if (hasSurface) {
            startPreviewAndDecode();
        }
    }

    /**
     * Stops decoding and releases the camera for other apps.
     */
    public void onPause() {
        // The pending restart is removed first, so it cannot run on a camera that is about to be
        // released.
        handler.removeCallbacks(restartDecode);
        decoding = false;
        previewing = false;
        torchOn = false;
        flashButton.setSelected(false);
        if (camera != null) {
            // Clearing the one-shot callback before stopping and releasing drops any frame request
            // still pending.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onDestroy() {
        // onDestroy runs onPause first, so the camera is freed even if onPause was not called
        // before.
        onPause();
        surfaceView.getHolder().removeCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Whichever of onResume and surfaceCreated comes second starts the preview.
        hasSurface = true;
        if (camera != null) {
            startPreviewAndDecode();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera keeps running until onPause.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera previewCamera) {
        // A frame that arrives while decoding is off, after a result or during onPause, is
        // ignored, and no new frame is requested.
        if (!decoding) {
            return;
        }
        Camera.Size size = previewCamera.getParameters().getPreviewSize();
        // The frame is decoded off the main thread on the shared pool. If it holds no code,
        // handleResult requests the next frame.
        new DecodeTask(data, size.width, size.height).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startPreviewAndDecode() {
        // Does nothing until the camera is open.
        if (camera == null) {
            return;
        }
        // The display is attached and the preview started once per preview run, so a restart after
        // a result only rearms decoding on the preview that is still running. An IOException
        // leaves previewing false, so a later call tries again.
        if (!previewing) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
            } catch (IOException e) {
                return;
            }
            camera.startPreview();
            previewing = true;
        }
        decoding = true;
        // A one-shot callback delivers a single frame to onPreviewFrame, so each call here hands
        // over one frame.
        camera.setOneShotPreviewCallback(this);
        viewfinderView.invalidate();
    }

    private void handleResult(Result result) {
        // A result that arrives after onPause, or after another result has already ended decoding,
        // is discarded.
        if (camera == null || !decoding) {
            return;
        }
        // This frame held no code, so the next frame is requested and decoding goes on.
        if (result == null) {
            camera.setOneShotPreviewCallback(this);
            return;
        }
        // Clearing decoding first makes any later result drop until decoding is rearmed.
        decoding = false;
        // With both continuous scan and auto restart off, the preview freezes on the scanned frame
        // until onPause and onResume reopen the camera. With either one on, decoding resumes after
        // RESTART_DELAY_MILLIS on the preview that is still running.
        if (!continuousScan && !autoRestart) {
            camera.stopPreview();
            previewing = false;
        } else {
            handler.postDelayed(restartDecode, RESTART_DELAY_MILLIS);
        }
        // The beep and the vibration come before the callback is called.
        beepManager.playBeepSoundAndVibrate();
        if (onCaptureCallback != null) {
            onCaptureCallback.onResultCallback(result.getText(), result.getBarcodeFormat());
        }
    }

    private void setTorch(boolean on) {
        // Does nothing while the camera is closed, and the button's state then stays as it was.
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // onResume hides the button on cameras that do not list torch mode.
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        torchOn = on;
        flashButton.setSelected(on);
    }

    /**
     * Returns the first camera that faces back. With none, it falls back to id 0 if any camera
     * exists, so a device with only a front camera gets 0; with a count of zero it returns -1.
     */
    private static int findBackCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        return count > 0 ? 0 : -1;
    }

    /**
     * Converts the display's Surface rotation constant to degrees for the orientation sum in
     * onResume. Any other value counts as 0.
     */
    private int displayRotation() {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Decodes the luminance plane of an NV21 frame as it comes from the sensor, then turned a
     * quarter, so that a barcode held level on a portrait screen is read as well.
     */
    private Result decode(byte[] data, int width, int height) {
        // The first pass reads the frame as it is. The luminance plane is the first width*height
        // bytes of the NV21 buffer, so the chroma bytes after it are not read.
        Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result != null) {
            return result;
        }
        // The copy is turned a quarter clockwise: source pixel (x, y) goes to row x, column
        // height-1-y of an image height pixels wide. In a 4x2 frame, pixel (0,0) lands at index
        // 0*2+2-1-0 = 1 and pixel (3,1) at 3*2+2-1-1 = 6.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        // Width and height are swapped for the turned buffer.
        return decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
    }

    /**
     * A ReaderException means no code was found and gives null. The reset in finally clears the
     * reader's state whether the decode succeeded or not.
     */
    private Result decode(PlanarYUVLuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * Carries one frame to a background thread and its result back to the main thread, where
     * handleResult checks that decoding is still wanted.
     */
    private class DecodeTask extends AsyncTask<Object, Object, Result> {
        private final byte[] data;
        private final int width;
        private final int height;

        DecodeTask(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Result doInBackground(Object... params) {
            // A missing buffer, or one shorter than the luminance plane, gives null, which
            // handleResult treats as a frame without a code and so requests another.
            if (data == null || data.length < width * height) {
                return null;
            }
            return decode(data, width, height);
        }

        @Override
        protected void onPostExecute(Result result) {
            handleResult(result);
        }
    }
}
