package com.syvadex.mobile.qr;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The camera side of the scanner tests: a back camera, its surface, and preview frames. */
public final class ScanFrames {
    private ScanFrames() {
    }

    public static void giveBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The window system creating the preview surface. */
    public static void createSurface(SurfaceView surfaceView) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    public static Camera cameraOf(Object captureHelper) {
        return ReflectionHelpers.getField(captureHelper, "camera");
    }

    /** An NV21 frame of the camera's preview size; with text, its code is drawn in the middle. */
    public static byte[] frame(Camera camera, BarcodeFormat format, String text, boolean turned) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 0xE0);
        if (text != null) {
            BitMatrix code = new MultiFormatWriter().encode(text, format, size.height * 2 / 3, size.height * 2 / 3);
            int width = turned ? code.getHeight() : code.getWidth();
            int height = turned ? code.getWidth() : code.getHeight();
            int left = (size.width - width) / 2;
            int top = (size.height - height) / 2;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (turned ? code.get(y, code.getHeight() - 1 - x) : code.get(x, y)) {
                        data[(top + y) * size.width + left + x] = 0x10;
                    }
                }
            }
        }
        return data;
    }

    /** Hands the frame to the camera's preview callback and lets its decoding finish. */
    public static void deliver(Camera camera, byte[] frame) {
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
