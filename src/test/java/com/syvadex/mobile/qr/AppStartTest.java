/*
 * Follows a cold start the way the launcher would. It resolves the app's launcher activity, builds
 * it, lets the splash delay pass on the main looper, and builds the scanner from the intent the
 * splash started. Before that it checks that logging follows the debuggable flag. Afterwards it
 * opens the database to check that the history starts empty and that the EAN country table is
 * present.
 */
package com.syvadex.mobile.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.device.AppInfo;
import app.device.Logger;
import database.DatabaseHelper;

/** J1: the app's own start, from the manifest's launcher to the scanner. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsSplashThenOpensScannerWithInstalledDatabase() throws Exception {
        TransApp app = (TransApp) RuntimeEnvironment.getApplication();
        // Logging is expected to be on exactly when the application is built debuggable.
        boolean debuggable = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        assertEquals(debuggable, Logger.enabled);

        // setPackage limits resolution to this app, so a launcher entry from another package
        // cannot be chosen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // The class is loaded from the resolved activity name rather than written in, so the test
        // follows whatever the manifest declares as launcher.
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(start, main).setup().get();
        assertEquals(StartActivity.class, start);
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("1.0", AppInfo.versionName);

        // Nothing starts before the delay. Idling the main looper 800 ms runs the pending start,
        // after which the splash is finishing.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity scanner = Robolectric.buildActivity(ScannerActivity.class, next).setup().get();
        assertNotNull(scanner.findViewById(R.id.previewContainer));
        System.out.println("started " + start.getSimpleName() + " -> " + scanner.getClass().getSimpleName());

        // A fresh install has zero history rows, and EAN prefix 690 falls inside a FROMCODE to
        // TOCODE range whose district is CN.
        SQLiteDatabase db = new DatabaseHelper(splash).getReadableDatabase();
        // try-with-resources closes both cursors before the finally block closes the database.
        try (Cursor history = db.rawQuery("SELECT COUNT(*) FROM HISTORY", null);
             Cursor district = db.rawQuery("SELECT DISTRICT FROM EANLIST WHERE FROMCODE <= ? AND TOCODE >= ?", new String[]{"690", "690"})) {
            assertTrue(history.moveToFirst());
            assertEquals(0, history.getInt(0));
            assertTrue(district.moveToFirst());
            assertEquals("CN", district.getString(0));
        } finally {
            db.close();
        }
    }
}
