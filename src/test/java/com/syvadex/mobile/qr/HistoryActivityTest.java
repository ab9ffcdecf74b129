/*
 * Tests the history list on a fresh database seeded with three codes. Each code is dated one
 * minute after the one before, so the newest-first order is fixed. rows lays out the shared list
 * and joins the text of every visible row with semicolons. Each test clicks stars, the favourites
 * toggle, delete buttons or rows and compares that string again. imageOf tells icons apart by the
 * drawable resource they were created from.
 */
package com.syvadex.mobile.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import database.DatabaseHelper;
import database.DatabaseInstaller;
import database.HistoryDao;
import model.CodeData;

/** J5: the history list on the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private HistoryActivity activity;
    private RecyclerView list;

    /**
     * Minute counter used by save, shared across calls and reset in setUp so every test sees the
     * same timestamps.
     */
    private static int saved;

    /** Saves a code as the detail screen does, dated a minute after the one before. */
    static CodeData save(String type, String content, String description, int star) {
        CodeData code = new CodeData();
        code.setCodeType(type);
        code.setContent(content);
        code.setDescription(description);
        code.setStar(star);
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // saveSession gives the code the session id that the update below targets. CREATDATE is
        // then overwritten, so the order does not depend on the clock.
        HistoryDao.saveSession(helper, code);
        SQLiteDatabase db = helper.getWritableDatabase();
        // With pre-increment the first save gets minute 01 and the third gets minute 03, which is
        // why the newest row shows 10:03.
        db.execSQL("UPDATE HISTORY SET CREATDATE = ? WHERE SESSIONID = ?",
                new Object[]{String.format("2026-12-01 10:%02d:00", ++saved), code.getSessionId()});
        db.close();
        return code;
    }

    @Before
    public void setUp() {
        DatabaseInstaller.copyDatabase(RuntimeEnvironment.getApplication());
        saved = 0;
        save("QR_CODE", "first", "", 0);
        save("EAN_13", "6901234567892", "milk", 0);
        save("CODE_128", "third", "", 1);
        // The activity is built after seeding, so its first load already holds all three rows.
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_list);
    }

    private String rows() {
        // An explicit measure and layout make the RecyclerView bind its rows, and 4000 px of
        // height holds up to four of them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row with a description shows that instead of its content, which is why the EAN
            // appears as milk.
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText()).append(';');
        }
        return rows.toString();
    }

    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsNewestFirstAndFiltersFavourites() {
        // Newest first: third (minute 03), milk (02), first (01).
        assertEquals("third;milk;first;", rows());
        TextView type = list.getChildAt(1).findViewById(R.id.tv_type);
        assertEquals("EAN_13", type.getText().toString());
        // The EAN row gets the barcode icon and the QR row gets the QR icon.
        assertEquals(R.drawable.ic_barcode, imageOf(list.getChildAt(1).findViewById(R.id.iv_type)));
        assertEquals(R.drawable.ic_qr_code, imageOf(list.getChildAt(2).findViewById(R.id.iv_type)));
        assertEquals("2026-12-01 10:03:00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());

        ImageView favourites = activity.findViewById(R.id.iv_submit);
        // The favourites toggle fills its star and keeps only starred rows, and third was saved
        // with star 1. A second click restores the full list.
        favourites.performClick();
        assertEquals(R.drawable.ic_star_fill, imageOf(favourites));
        assertEquals("third;", rows());
        favourites.performClick();
        assertEquals(R.drawable.ic_star, imageOf(favourites));
        assertEquals("third;milk;first;", rows());
    }

    @Test
    public void aRowsStarFlipsAndIsSaved() {
        rows();
        // Index 2 is first, the unstarred row. Clicking its star fills it, and the favourites
        // filter then lists it.
        ImageView star = list.getChildAt(2).findViewById(R.id.iv_star);
        assertEquals(R.drawable.ic_star, imageOf(star));
        star.performClick();
        assertEquals(R.drawable.ic_star_fill, imageOf(star));
        activity.findViewById(R.id.iv_submit).performClick();
        assertTrue(rows().contains("first;"));
    }

    @Test
    public void aRowIsDeletedAfterTheDialogIsConfirmed() {
        rows();
        // Delete asks for confirmation first. The positive button removes milk, and the looper is
        // idled so the removal reaches the list.
        list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("third;first;", rows());
        // Turning favourites on and off again reloads the list, and milk stays gone.
        activity.findViewById(R.id.iv_submit).performClick();
        activity.findViewById(R.id.iv_submit).performClick();
        assertEquals("third;first;", rows());
    }

    @Test
    public void aRowOpensTheDetailAndTheListReloadsOnReturn() {
        rows();
        // The row starts the detail screen for a result with request code 999, passing its type,
        // content and description.
        list.getChildAt(1).findViewById(R.id.tv_content).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(999, detail.requestCode);
        assertEquals(CodeDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("EAN_13", detail.intent.getStringExtra("CODE_TYPE"));
        assertEquals("6901234567892", detail.intent.getStringExtra("CODE_CONTENT"));
        assertEquals("milk", detail.intent.getStringExtra("CODE_DESCRIPTION"));

        // A code saved while the detail screen is open appears once any result returns, even a
        // cancelled one, because the list reloads.
        save("QR_CODE", "fourth", "", 0);
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("fourth;third;milk;first;", rows());
    }
}
