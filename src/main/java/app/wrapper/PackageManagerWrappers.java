/*
 * Holds the PackageManager taken once from the given context and forwards application-info lookups
 * to it. Instances come only from of, because the constructor is private.
 */
package app.wrapper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads package information through the context's PackageManager.
 */
public class PackageManagerWrappers {
    private final PackageManager packageManager;

    private PackageManagerWrappers(Context context) {
        this.packageManager = context.getPackageManager();
    }

    public static PackageManagerWrappers of(Context context) {
        return new PackageManagerWrappers(context);
    }

    /**
     * Passes packageName and flags through unchanged, so an unknown package reaches the caller as
     * NameNotFoundException.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return packageManager.getApplicationInfo(packageName, flags);
    }
}
