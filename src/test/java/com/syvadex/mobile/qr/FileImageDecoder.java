package com.syvadex.mobile.qr;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;

/**
 * Host stand-in: Robolectric's legacy graphics cannot build an ImageDecoder for a file on SDK 35,
 * which MediaStore.Images.Media.insertImage uses to read the saved picture back; this reads such
 * files with BitmapFactory. Every other source stays with Robolectric's own shadow.
 */
@Implements(ImageDecoder.class)
public class FileImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static Bitmap decodeBitmap(ImageDecoder.Source source) {
        if (!source.getClass().getSimpleName().equals("FileSource")) {
            return reflector(Original.class).decodeBitmap(source);
        }
        File file = ReflectionHelpers.getField(source, "mFile");
        return BitmapFactory.decodeFile(file.getPath());
    }

    @ForType(ImageDecoder.class)
    interface Original {
        @Static
        @Direct
        Bitmap decodeBitmap(ImageDecoder.Source source);
    }
}
