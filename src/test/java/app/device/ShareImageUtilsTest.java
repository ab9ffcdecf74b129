/*
 * Tests ShareImageUtils: the share image written for a 200 by 100 code with two caption lines, and
 * the MD5-based file name helpers.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.syvadex.mobile.qr.create.CreatorTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareImageUtilsTest {
    @Test
    public void theCaptionedImageFramesTheCodeUnderItsText() {
        CreatorTests.resetHost();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap code = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Uri uri = ShareImageUtils.createShareImage(code, new String[]{"a caption far too long to fit in two hundred pixels", "two"},
                Color.BLUE, "AB12.jpg", activity);
        // The share name is the given name with "share" inserted before the extension, and the
        // Uri's last segment is that name.
        assertEquals("AB12share.jpg", uri.getLastPathSegment());
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "AB12share.jpg").getPath());
        // The saved image measures 350 by 500, larger than the 200 by 100 code it frames.
        assertEquals(350, saved.getWidth());
        assertEquals(500, saved.getHeight());
    }

    @Test
    public void fileNamesAreMd5HexOfTheTime() {
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", ShareImageUtils.md5Hex(""));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", ShareImageUtils.md5Hex("abc"));
        // Generated names are 32 upper-case hex digits followed by .jpg.
        assertTrue(ShareImageUtils.generateFileName().matches("[0-9A-F]{32}\\.jpg"));
        // A name with nothing before the dot still works and gives just "share.jpg".
        assertEquals("share.jpg", ShareImageUtils.shareFileName(".jpg"));
        // A name without a dot makes shareFileName throw StringIndexOutOfBoundsException.
        assertThrows(StringIndexOutOfBoundsException.class, () -> ShareImageUtils.shareFileName("abc"));
    }
}
