/*
 * Runs the history and country look-ups against a fresh copy of the installed database and checks
 * that misses leave the code data as they found it or fall back to fixed values.
 */
package database;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import model.CodeData;

/** The error paths under the history and the country look-up. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {
    private Activity activity;
    private DatabaseHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The database is copied into place before the helper opens it, so the look-ups read the
        // installed data.
        DatabaseInstaller.copyDatabase(activity);
        helper = new DatabaseHelper(activity);
    }

    private static CodeData code(String content) {
        CodeData code = new CodeData();
        code.setContent(content);
        // The marker description shows whether a failed load overwrote the code's fields.
        code.setDescription("kept");
        return code;
    }

    @Test
    public void loadingAnUnknownContentLeavesTheCodeAsItWas() {
        CodeData code = code("never saved");
        HistoryDao.loadSession(helper, code, activity);
        assertEquals(0, code.getSessionId());
        assertEquals("kept", code.getDescription());
    }

    @Test
    public void anUnassignedPrefixGoesToGs1AndATooShortOneLeavesTheCountryUnset() {
        // A 13 digit code with the prefix 150 falls back to GS1, a two digit code leaves the
        // country empty, and the prefix 440 still maps to DE.
        CodeData unassigned = code("1500000000005");
        HistoryDao.lookupDistrict(helper, unassigned);
        assertEquals("GS1", unassigned.getCountry());
        CodeData shortCode = code("69");
        HistoryDao.lookupDistrict(helper, shortCode);
        assertEquals("", shortCode.getCountry());
        CodeData edge = code("4400000000000");
        HistoryDao.lookupDistrict(helper, edge);
        assertEquals("DE", edge.getCountry());
    }
}
