package com.syvadex.mobile.qr.ui.zxing;

/**
 * Receives what CaptureHelper decodes from the camera preview.
 */
public interface OnCaptureCallback {
    /**
     * @param result the decoded text
     * @param tag    the code's com.google.zxing.BarcodeFormat
     * @return true when the result has been handled
     */
    boolean onResultCallback(String result, Object tag);
}
