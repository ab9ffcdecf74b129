/*
 * Checks QRCodeUtil output by decoding it or reading pixels: each bar type yields its format, a
 * logo's transparent pixels leave the code beneath untouched, and content too long for a QR code
 * gives null.
 */
package com.syvadex.mobile.qr.ui.zxing;

import static com.syvadex.mobile.qr.create.CreatorTests.decode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilTest {
    @Test
    public void eachBarTypeDrawsItsFormat() throws Exception {
        String[] formats = new String[6];
        // Index 0 is never read because barType runs from 1 to 6; each content fits its format,
        // e.g. 8 digits for EAN_8 and 13 for EAN_13.
        String[] contents = {"CODABAR-IS-NOT-SET", "CODE39", "Code 128", "96385074", "6901234567892", "CODE93", "A12345B"};
        for (int barType = 1; barType <= 6; barType++) {
            Bitmap bar = QRCodeUtil.getBarBitmap(contents[barType], barType, Color.BLACK);
            formats[barType - 1] = decode(bar).getBarcodeFormat().toString();
        }
        assertEquals("[CODE_39, CODE_128, EAN_8, EAN_13, CODE_93, CODABAR]", Arrays.toString(formats));
    }

    @Test
    public void theLogosTransparentCornersLeaveTheModules() {
        Bitmap logo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.TRANSPARENT);
        logo.setPixel(5, 5, Color.RED);
        Bitmap plain = QRCodeUtil.getQRcode("logo corners", null, Color.BLUE, true);
        Bitmap withLogo = QRCodeUtil.getQRcode("logo corners", logo, Color.BLUE, true);
        int centre = withLogo.getWidth() / 2;
        // For a width of 500 the centre is 250 and corner is 201; the logo's only red pixel lands
        // near the centre, while corner falls under the logo's transparent area and so matches the
        // plain code.
        int corner = withLogo.getWidth() * 2 / 5 + 1;
        assertEquals(Color.RED, withLogo.getPixel(centre + 2, centre + 2));
        assertEquals(plain.getPixel(corner, corner), withLogo.getPixel(corner, corner));
    }

    @Test
    public void contentBeyondAQrCodesCapacityGivesNoBitmap() {
        char[] text = new char[3000];
        Arrays.fill(text, 'x');
        // 3000 lowercase letters go beyond the 2953 bytes a version 40 code holds at the lowest
        // error correction, so the result is null.
        assertNull(QRCodeUtil.getQRcode(new String(text), null, Color.BLACK, false));
    }
}
