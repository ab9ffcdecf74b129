/*
 * Checks that Logger prints to System.out only after TransApp.updateDebugFlag has seen the
 * debuggable flag. It also checks the exact line format of tagged and untagged messages.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.syvadex.mobile.qr.TransApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /**
     * The stream in place when the test starts, kept so that restore can put it back.
     */
    private final PrintStream out = System.out;

    @After
    public void restore() {
        System.setOut(out);
        // Logger.enabled is static, so it is switched off after each test to keep it from carrying
        // into other tests.
        Logger.enabled = false;
    }

    @Test
    public void printsOnlyOnceADebuggableAppEnablesIt() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        Logger.log("scan", "silent");
        assertEquals("", printed.toString());

        TransApp app = (TransApp) RuntimeEnvironment.getApplication();
        // Sets the flag on the app's own ApplicationInfo and then has the app read it again.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.updateDebugFlag();
        assertTrue(Logger.enabled);
        Logger.log("scan", "ok");
        Logger.log("done");
        // The \r is stripped so that the comparison holds whatever the platform's line separator.
        assertEquals("@@@@HAW==scan--->ok\n@@@@HAW==done\n", printed.toString().replace("\r", ""));
    }
}
