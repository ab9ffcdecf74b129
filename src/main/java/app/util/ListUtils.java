/*
 * Builds read-only lists from varargs, using the smallest fitting Collections form.
 */
package app.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ListUtils {

    public static List emptyList() {
        return Collections.emptyList();
    }

    public static List singletonList(Object o) {
        return Collections.singletonList(o);
    }


    public static List listOf(Object... elements) {
        switch (elements.length) {
            case 0:
                return emptyList();
            case 1:
                return singletonList(elements[0]);
            default:
                // Arrays.asList is backed by the given array, so later writes to that array still
                // show through this unmodifiable view.
                return Collections.unmodifiableList(Arrays.asList(elements));
        }
    }

}
