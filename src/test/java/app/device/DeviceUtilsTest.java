package app.device;

import static org.junit.Assert.assertEquals;

import com.syvadex.mobile.qr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    @Test
    public void fieldValueOfNamesADistrictsStringAndZeroForAnythingElse() {
        assertEquals(R.string.country_CN, DeviceUtils.fieldValueOf("CN"));
        assertEquals(0, DeviceUtils.fieldValueOf("XX"));
        assertEquals(0, DeviceUtils.fieldValueOf(null));
        assertEquals(0, DeviceUtils.fieldValueOf(""));
    }
}
