/*
 * Tests the small helpers in app.util: ListUtils.listOf, ArrayUtils.concat and the SystemClock2
 * clock.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void listOfGivesFixedListsThatShowTheCallersArray() {
        assertTrue(ListUtils.listOf().isEmpty());
        assertEquals(List.of("one"), ListUtils.listOf("one"));
        String[] items = {"a", "b"};
        List<?> list = ListUtils.listOf((Object[]) items);
        // Changing the array after the call shows in the list, so listOf views the array rather
        // than copying it. Removing an element is not supported.
        items[1] = "c";
        assertEquals(List.of("a", "c"), list);
        assertThrows(UnsupportedOperationException.class, () -> list.remove(0));
    }

    @Test
    public void concatJoinsInOrderWithTheFirstArraysType() {
        Object[] joined = ArrayUtils.concat(new String[]{"a", "b"}, new String[]{}, new String[]{"c"});
        assertArrayEquals(new String[]{"a", "b", "c"}, joined);
        // The result takes the first array's runtime type, which is why the last case, with an
        // Integer array, throws ArrayStoreException.
        assertEquals(String[].class, joined.getClass());
        // With no arrays at all the result is empty.
        assertEquals(0, ArrayUtils.concat().length);
        assertThrows(ArrayStoreException.class, () -> ArrayUtils.concat(new String[]{"a"}, new Integer[]{1}));
    }

    @Test
    public void systemClock2ReadsTheDevicesClocks() {
        Clock clock = SystemClock2.getInstance();
        // Robolectric's clock is advanced so that elapsedRealtime is not 0, and the clock must
        // read exactly the same value as SystemClock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(SystemClock.elapsedRealtime(), clock.elapsedRealtime());
        long before = System.currentTimeMillis();
        // Wall time is only checked not to go backwards, because it keeps running between the two
        // reads.
        assertTrue(clock.currentTimeMillis() >= before && clock.nanoTime() > 0);
    }
}
