/*
 * Encodes text with zxing writers into a BitMatrix, maps each module to the given colour or to
 * white in an int array and turns that array into an ARGB_8888 bitmap. For QR codes a logo may be
 * painted into the array before the bitmap is made. Encoding failures give null rather than an
 * exception.
 */
package com.syvadex.mobile.qr.ui.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Renders QR codes and one-dimensional barcodes as bitmaps, dark modules in a given colour on
 * white.
 */
public abstract class QRCodeUtil {
    private static final int QR_SIZE = 600;
    private static final int BAR_WIDTH = 800;
    private static final int BAR_HEIGHT = 300;

    /**
     * Returns null when the content cannot be encoded (empty, say). With withLogo the logo,
     * scaled to a fifth of the width, covers the centre; level H error correction keeps the code
     * readable.
     */
    public static Bitmap getQRcode(String content, Bitmap logo, int color, boolean withLogo) {
        // UTF-8 lets text outside ASCII be encoded, and a margin of 1 module keeps the quiet zone
        // narrow.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The matrix is requested at 600 by 600, and its width and height are read back below
            // rather than assumed.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = toPixels(matrix, color);
        if (withLogo && logo != null) {
            // For a 600-pixel code the logo area is 600/5 = 120 pixels square, starting at
            // (600-120)/2 = 240 on both axes.
            int size = width / 5;
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Nearest-neighbour scaling: each target pixel samples logo pixel
                    // (x*logoWidth/size, y*logoHeight/size), so with a 240-pixel logo and size
                    // 120, target x 10 reads logo x 20.
                    int pixel = logo.getPixel(x * logo.getWidth() / size, y * logo.getHeight() / size);
                    // Fully transparent logo pixels leave the code's pixel underneath. Any other
                    // pixel replaces it as it is, including its partial alpha.
                    if (Color.alpha(pixel) != 0) {
                        pixels[(top + y) * width + left + x] = pixel;
                    }
                }
            }
        }
        return toBitmap(pixels, width, height);
    }

    /**
     * barType 1 is Code 39, 2 Code 128, 3 EAN-8, 4 EAN-13, 5 Code 93 and any other Codabar.
     * Returns null when the writer rejects the content.
     */
    public static Bitmap getBarBitmap(String content, int barType, int color) {
        BarcodeFormat format;
        switch (barType) {
            case 1:
                format = BarcodeFormat.CODE_39;
                break;
            case 2:
                format = BarcodeFormat.CODE_128;
                break;
            case 3:
                format = BarcodeFormat.EAN_8;
                break;
            case 4:
                format = BarcodeFormat.EAN_13;
                break;
            case 5:
                format = BarcodeFormat.CODE_93;
                break;
            default:
                format = BarcodeFormat.CODABAR;
                break;
        }
        BitMatrix matrix;
        try {
            // No hints are passed, so the writer's defaults apply. Content the format cannot hold,
            // such as letters for EAN-13, makes the writer throw, and null is returned.
            matrix = new MultiFormatWriter().encode(content, format, BAR_WIDTH, BAR_HEIGHT);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        return toBitmap(toPixels(matrix, color), matrix.getWidth(), matrix.getHeight());
    }

    private static int[] toPixels(BitMatrix matrix, int color) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout at index y*width+x, matching the stride of width that toBitmap
                // passes to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? color : Color.WHITE;
            }
        }
        return pixels;
    }

    private static Bitmap toBitmap(int[] pixels, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
