/*
 * Process-wide static fields for device, screen and app version data, which
 * DeviceUtils.collectDeviceInfo fills in. Until that runs, they hold the defaults set here.
 */
package app.device;

import android.os.Environment;

public abstract class AppInfo {


    public static String androidId = "";

    public static int densityDpi = 0;

    public static float density;

    public static int screenWidth;

    public static int screenHeight = 0;

    public static String model = "";

    public static String sdkVersion = "";

    public static String sysVersion = "";

    public static boolean isTablet;

    public static String versionName = "";

    public static int versionCode = 0;

    public static String infoJson = "";

    public static boolean enabled = false;

    /**
     * This is evaluated once, when the class is first loaded, not at each read.
     */
    public static String externalStorageDir = Environment.getExternalStorageDirectory().getPath();

    public static String PREFS_NAME="QRPREFERNCES";

}
