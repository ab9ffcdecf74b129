/*
 * Joins any number of object arrays into one new array in argument order, sized to their total
 * length.
 */
package app.util;

import java.lang.reflect.Array;
import java.util.Arrays;

public abstract class ArrayUtils {
    public static Object[] concat(Object[]... arrays) {
        int totalLength = 0;

        if (arrays.length == 0) {
            return (Object[]) Array.newInstance(arrays.getClass(), 0);
        } else {
            for (int i = 0; i < arrays.length; i++) {
                totalLength += arrays[i].length;
            }
        }
        // Arrays.copyOf keeps the first array's runtime component type. System.arraycopy then
        // throws ArrayStoreException for a later element that doesn't fit that type. Joining {a}
        // with {b, c} gives length 3, with b at index 1.
        Object[] res = Arrays.copyOf(arrays[0], totalLength);
        int pos = arrays[0].length;
        for (int i = 1; i < arrays.length; i++) {
            System.arraycopy(arrays[i], 0, res, pos, arrays[i].length);
            pos += arrays[i].length;
        }
        return res;
    }
}
