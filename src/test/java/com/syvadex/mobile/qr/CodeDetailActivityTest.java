/*
 * Drives the code detail screen on the bundled database. open builds it from the same three extras
 * the scanner sends, and each test reads back its views. It also reads the HISTORY rows through
 * rows, and the started intents, dialogs and toasts through Robolectric shadows. decode reads a
 * drawn bitmap with ZXing, so an image is checked by what it encodes rather than by its pixels.
 * The FileImageDecoder shadow is installed so the image insert made by download can read back its
 * saved file. BatchActivityTest reuses rows.
 */
package com.syvadex.mobile.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.syvadex.mobile.qr.create.CreatorTests;

import database.DatabaseHelper;
import database.DatabaseInstaller;

/** J6: the detail screen of a scanned code, on the bundled database. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoder.class)
public class CodeDetailActivityTest {

    @Before
    public void setUp() {
        // The creator tests' host reset runs, then the database is copied, so the row counts below
        // reflect only what the current test saved.
        CreatorTests.resetHost();
        DatabaseInstaller.copyDatabase(RuntimeEnvironment.getApplication());
    }

    /** The detail screen as ScannerActivity opens it. */
    static CodeDetailActivity open(String type, String content) {
        // setup() runs create, start and resume, so the screen has already saved and drawn the
        // code when this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeDetailActivity.class)
                .putExtra("CODE_TYPE", type).putExtra("CODE_CONTENT", content).putExtra("CODE_DESCRIPTION", "");
        return Robolectric.buildActivity(CodeDetailActivity.class, intent).setup().get();
    }

    static String decode(Bitmap bitmap) throws Exception {
        // getPixels writes one int per pixel, row by row, with a stride equal to the width, which
        // is the layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // MultiFormatReader tries all formats it supports, and an image it cannot read throws
        // NotFoundException, which fails the calling test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** HISTORY rows as "description|type|country" for this content. */
    static String rows(String content) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = db.rawQuery("SELECT DESCRIPTION, CODETYPE, COUNTRY FROM HISTORY WHERE CONTENT = ?", new String[]{content})) {
            while (cursor.moveToNext()) {
                // A null column appends as the word null, so an empty field in an expected string
                // such as |QR_CODE|; means an empty string was stored.
                rows.append(cursor.getString(0)).append('|').append(cursor.getString(1)).append('|').append(cursor.getString(2)).append(';');
            }
        } finally {
            db.close();
        }
        return rows.toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void showsDrawsAndStoresTheCodeOnce() throws Exception {
        CodeDetailActivity detail = open("QR_CODE", "hello detail");
        assertEquals("hello detail", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("QR_CODE", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // A drawable QR code shows the download row and keeps the link row hidden.
        assertEquals(View.VISIBLE, visibility(detail, R.id.ll_download));
        assertEquals(View.GONE, visibility(detail, R.id.ll_link));
        Bitmap drawn = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.iv_bar)).getDrawable()).getBitmap();
        assertEquals("hello detail", decode(drawn));
        // One row is saved, with an empty description and country.
        assertEquals("|QR_CODE|;", rows("hello detail"));

        // Opening the same content a second time must not add a second row.
        open("QR_CODE", "hello detail");
        assertEquals("|QR_CODE|;", rows("hello detail"));

        // An ITF code with this content is expected to draw nothing, leaving no download row and
        // no image.
        CodeDetailActivity notDrawn = open("ITF", "12345678");
        assertEquals(View.GONE, visibility(notDrawn, R.id.ll_download));
        assertNull(((ImageView) notDrawn.findViewById(R.id.iv_bar)).getDrawable());
    }

    @Test
    public void aChineseEanLinksToBaiduAndGdsInTheWebView() {
        // Prefix 690 shows China on screen and is stored with country CN.
        CodeDetailActivity detail = open("EAN_13", "6901234567892");
        assertEquals("China", ((TextView) detail.findViewById(R.id.tv_country)).getText().toString());
        assertEquals("|EAN_13|CN;", rows("6901234567892"));
        // A Chinese EAN gets two search links, and the third stays hidden.
        assertEquals(View.VISIBLE, visibility(detail, R.id.iv_link1));
        assertEquals(View.VISIBLE, visibility(detail, R.id.iv_link2));
        assertEquals(View.GONE, visibility(detail, R.id.iv_link3));
        WebView web = detail.findViewById(R.id.web_view);

        // Each link shows the web panel and loads a search URL that ends with the code.
        detail.findViewById(R.id.iv_link1).performClick();
        assertEquals(View.VISIBLE, visibility(detail, R.id.rl_web));
        assertEquals("https://m.baidu.com/s?wd=6901234567892", shadowOf(web).getLastLoadedUrl());
        detail.findViewById(R.id.iv_link2).performClick();
        assertEquals("https://www.gds.org.cn/#/barcodeList/index?type=barcode&keyword=6901234567892", shadowOf(web).getLastLoadedUrl());

        // The first back press only hides the web panel, and the second one finishes the activity.
        detail.findViewById(R.id.iv_back).performClick();
        assertEquals(View.GONE, visibility(detail, R.id.rl_web));
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anyOtherEanLinksToAmazonEbayAndGoogle() {
        // An EAN from another country shows three search links, each loading a URL that ends with
        // the code.
        CodeDetailActivity detail = open("EAN_13", "4006381333931");
        assertEquals("Germany", ((TextView) detail.findViewById(R.id.tv_country)).getText().toString());
        WebView web = detail.findViewById(R.id.web_view);
        detail.findViewById(R.id.iv_link1).performClick();
        assertEquals("https://www.amazon.com/s?k=4006381333931", shadowOf(web).getLastLoadedUrl());
        detail.findViewById(R.id.iv_link2).performClick();
        assertEquals("https://www.ebay.com/sch/i.html?_nkw=4006381333931", shadowOf(web).getLastLoadedUrl());
        detail.findViewById(R.id.iv_link3).performClick();
        assertEquals("https://www.google.com/search?q=4006381333931", shadowOf(web).getLastLoadedUrl());
        // The web panel's own close icon also hides it.
        detail.findViewById(R.id.iv_web).performClick();
        assertEquals(View.GONE, visibility(detail, R.id.rl_web));

        // This EAN-8 resolves to the GS1 office rather than a country, is stored as GS1, and shows
        // the third link as well.
        CodeDetailActivity unassigned = open("EAN_8", "44112349");
        assertEquals("GS1 Global Office", ((TextView) unassigned.findViewById(R.id.tv_country)).getText().toString());
        assertEquals("|EAN_8|GS1;", rows("44112349"));
        assertEquals(View.VISIBLE, visibility(unassigned, R.id.iv_link3));
    }

    @Test
    public void anEditedDescriptionIsSaved() {
        CodeDetailActivity detail = open("QR_CODE", "note me");
        EditText description = detail.findViewById(R.id.et_description);
        // Leading and trailing spaces are trimmed. Done saves the text without leaving the screen,
        // and opening the code again shows the saved text.
        description.setText("  shopping list ");
        description.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("shopping list|QR_CODE|;", rows("note me"));
        assertEquals("shopping list", ((EditText) open("QR_CODE", "note me").findViewById(R.id.et_description)).getText().toString());
    }

    @Test
    public void downloadSavesTheCaptionedImageAndShareOffersItsFileProviderUri() {
        CodeDetailActivity detail = open("CODE_128", "SHARE-128");
        detail.findViewById(R.id.iv_download).performClick();
        // A permission result is delivered under request code 2, and a denial is expected to show
        // a dialog.
        detail.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Once the permission is granted, the click saves straight away. Idling the looper lets
        // the save finish before the success toast and the MediaStore insert are read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.iv_download).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(detail.getString(R.string.toast_success), ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(detail.getContentResolver()).getInsertStatements().get(0).getUri());

        // Share sends a chooser whose inner intent streams a content URI from the app's file
        // provider, pointing at a file ending in share.jpg.
        detail.findViewById(R.id.iv_share).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.syvadex.mobile.qr.fileprovider", image.getAuthority());
        assertTrue(image.getLastPathSegment().endsWith("share.jpg"));

        // A code that draws nothing leaves nothing to save, so the failure toast is expected.
        CodeDetailActivity notDrawn = open("ITF", "12345678");
        notDrawn.findViewById(R.id.iv_download).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(detail.getString(R.string.toast_faile), ShadowToast.getTextOfLatestToast());
    }
}
