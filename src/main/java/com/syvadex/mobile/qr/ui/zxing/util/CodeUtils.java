/*
 * Loads an image file as a bitmap, downsampled by powers of two, and turns its pixels into a zxing
 * luminance source. It then decodes with MultiFormatReader and TRY_HARDER, first through a
 * HybridBinarizer and, if that finds nothing, through a GlobalHistogramBinarizer.
 */
package com.syvadex.mobile.qr.ui.zxing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes codes from image files.
 */
public abstract class CodeUtils {
    private static final int MAX_SIDE = 2048;

    /**
     * Decodes the image file at path. Returns null when there is no such file, it is no image, or
     * it holds no code.
     */
    public static Result parseCode(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image size, and the second uses that size to choose the
        // sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits within 2048: a 5000-pixel-wide photo
        // gives 2500 at 2 and 1250 at 4, so 4 is used.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that BitmapFactory cannot read gives null here.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // All pixels go into one int array, so memory grows with the sampled size, which MAX_SIDE
        // keeps near 2048 by 2048.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            // The same reader and luminance source serve both attempts.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            // a second try with the binarizer that suits low-contrast pictures better
        }
        try {
            return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
    }
}
