package com.syvadex.mobile.qr.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.syvadex.mobile.qr.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** What every creator screen offers, driven through its own views. */
public final class CreatorTests {
    public static final int SWATCH_4 = Color.parseColor("#0390EE");

    private CreatorTests() {
    }

    /**
     * Host stand-ins for each test: AsyncTasks run at once, and FileProvider forgets the files
     * folder of the test before (it caches it per process; each Robolectric test has its own).
     */
    public static void resetHost() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), type);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static Bitmap shown(Activity activity) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_bar)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    public static Result decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)),
                Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    public static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static boolean has(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /** After a quick-insert button the cursor is at the end; typing inside the text keeps it there. */
    public static void cursorStaysWhereTyped(Activity activity, int at) {
        EditText field = activity.findViewById(R.id.et_name);
        assertEquals(field.length(), field.getSelectionStart());
        field.setSelection(at);
        field.getText().insert(at, "x");
        assertEquals(at + 1, field.getSelectionStart());
    }

    /** Submitting with the required field empty does nothing. */
    public static void submitEmpty(Activity activity, int shownRow) {
        click(activity, R.id.iv_submit);
        assertNull(shown(activity));
        assertEquals(View.GONE, activity.findViewById(shownRow).getVisibility());
    }

    /**
     * After a good submit: the shown code holds the content (with the logo in its centre when
     * logoColor is not 0) and the rows are shown; a swatch redraws it in its colour, without the
     * logo once the box is cleared; download asks for storage, shows the settings dialog when the
     * request is refused for good or a rationale is due, and saves once granted; share offers the
     * captioned picture.
     */
    public static void checkCreated(Activity activity, String content, int logoColor, int... rows) throws Exception {
        Bitmap code = shown(activity);
        assertEquals(content, decode(code).getText());
        for (int row : rows) {
            assertEquals(View.VISIBLE, activity.findViewById(row).getVisibility());
        }
        assertEquals(logoColor != 0, centre(code) == logoColor);
        CheckBox logo = activity.findViewById(R.id.cb_logo);
        if (logo != null) {
            logo.setChecked(false);
        }
        click(activity, R.id.rb4);
        Bitmap recoloured = shown(activity);
        assertTrue(has(recoloured, SWATCH_4));
        assertFalse(has(recoloured, Color.BLACK));
        assertEquals(logoColor != 0 && logo == null, centre(recoloured) == logoColor);
        assertEquals(content, decode(recoloured).getText());

        click(activity, R.id.iv_download);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        click(activity, R.id.iv_download);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        settings.dismiss();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.iv_download);
        assertEquals(activity.getString(R.string.toast_success), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.iv_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.syvadex.mobile.qr.fileprovider", picture.getAuthority());
    }

    /** Picks a date in the date dialog the view opens. */
    public static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks a time in the time dialog the view opens. */
    public static void pickTime(Activity activity, int id, int hour, int minute) {
        click(activity, id);
        android.app.TimePickerDialog dialog = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
