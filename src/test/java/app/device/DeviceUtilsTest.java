/*
 * Robolectric tests of DeviceUtils. They cover fieldValueOf's mapping from district codes to
 * string resources, getAndroidId's MD5 of the secure ANDROID_ID with its emulator fallback,
 * isLargeScreen, and how collectDeviceInfo fills in AppInfo.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.syvadex.mobile.qr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    @Test
    public void fieldValueOfNamesADistrictsStringAndZeroForAnythingElse() {
        // Only a known code maps to its R.string id; an unknown code, null and the empty string
        // all give 0.
        assertEquals(R.string.country_CN, DeviceUtils.fieldValueOf("CN"));
        assertEquals(0, DeviceUtils.fieldValueOf("XX"));
        assertEquals(0, DeviceUtils.fieldValueOf(null));
        assertEquals(0, DeviceUtils.fieldValueOf(""));
    }

    @Test
    public void androidIdIsTheMd5OfTheIdOrOfEmulator() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // The stored id "abc" comes back as its upper-case MD5 hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", DeviceUtils.getAndroidId(activity));
        // The expected fallback is the MD5 of "emulator", computed with the same helper the code
        // under test uses.
        String emulator = ShareImageUtils.md5Hex("emulator");
        // A generic device name makes getAndroidId return the fallback even though an id is
        // stored.
        ShadowBuild.setDevice("generic_x86");
        assertEquals(emulator, DeviceUtils.getAndroidId(activity));
        ShadowBuild.setDevice("phone");
        // Back on an ordinary device name, a null id also gives the fallback.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals(emulator, DeviceUtils.getAndroidId(activity));
    }

    @Test
    public void largeScreensAndTheDeviceInfo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(DeviceUtils.isLargeScreen(activity));
        // A new activity is built after the xlarge qualifier is added, so that this activity sees
        // the large configuration.
        RuntimeEnvironment.setQualifiers("+xlarge");
        Activity large = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(DeviceUtils.isLargeScreen(large));

        DeviceUtils.collectDeviceInfo(large);
        assertEquals("1.0", AppInfo.versionName);
        // infoJson is checked by prefix, contents and suffix, with the model and id taken from
        // AppInfo rather than written out. The Sign value ends as the literal %s placeholder.
        assertTrue(AppInfo.infoJson.startsWith("{\"Package\":\"com.syvadex.mobile.qr\",\"Model\":\"" + AppInfo.model + "\","));
        assertTrue(AppInfo.infoJson.contains("\"AndroidID\":\"" + AppInfo.androidId + "\""));
        assertTrue(AppInfo.infoJson.endsWith("\"PackVersion\":\"1.0\",\"CodeVersion\":\"1\",\"Sign\":\"%s\"}"));
    }
}
