/*
 * Checks whether an installed package is in the stopped state.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.wrapper.PackageManagerWrappers;

public abstract class PackageUtils {

    /**
     * Whether the installed package carries the stopped flag.
     */
    public static boolean isStoppedPackage(Context context, String packageName) {
        try {
            ApplicationInfo applicationInfo = PackageManagerWrappers.of(context).getApplicationInfo(packageName, 0);
            if ((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

}
