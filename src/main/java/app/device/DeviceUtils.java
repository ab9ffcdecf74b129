/*
 * Gathers device facts into the AppInfo statics, hashes the Android ID, and looks up CountryNames
 * constants by name through reflection. It also opens the store listing and sends the user to the
 * app's settings page after a permission is refused. collectDeviceInfo calls getAndroidId,
 * isLargeScreen and isNotPhone, then builds AppInfo.infoJson from the values it has just stored,
 * so those fields must be set before the string is made. The permission helpers go through
 * promptAppSettings to the shared showDialog builder.
 */
package app.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.syvadex.mobile.qr.R;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import app.constants.CountryNames;

public abstract class DeviceUtils {

    /**
     * Returns the MD5 of the Android ID, or of "emulator", as 32 uppercase hex digits. BigInteger
     * with signum 1 keeps the value non-negative, and %032X pads leading zeros, so a digest
     * starting with byte 0x00 still gives 32 characters.
     */
    public static String getAndroidId(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String androidId = contentResolver == null ? null : Settings.Secure.getString(
                contentResolver, Settings.Secure.ANDROID_ID);
        // A null ID, or a device name starting with "generic", falls back to one fixed input, so
        // every such device hashes to the same value.
        if (androidId == null || Build.DEVICE.startsWith("generic")) {
            androidId = "emulator";
        }

        // The loop makes at most two attempts (tries 0 and 1) and returns null if MD5 is
        // unavailable both times.
        int tries = 0;
        while (tries++ < 2) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(androidId.getBytes());
                return String.format(Locale.US, "%032X",
                        new BigInteger(1, messageDigest.digest()));
            } catch (NoSuchAlgorithmException ignored) {
            }
        }
        return null;
    }

    /**
     * Reads a static int from CountryNames by field name; null, empty, missing or non-int names
     * all give 0, which looks the same as a real zero.
     */
    public static int fieldValueOf(String name) {
        if (name == null) {
            return 0;
        }
        if (name.equals("")) {
            return 0;
        }

        Class<CountryNames> clazz = CountryNames.class;
        try {
            Field field = clazz.getDeclaredField(name);
            // The field is static, so the object passed to getInt is ignored.
            return field.getInt(clazz);
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Must run on an Activity before code reads the AppInfo fields. isTablet is true only when the
     * layout is at least large and there is no phone radio.
     */
    public static void collectDeviceInfo(Activity activity) {
        AppInfo.androidId = getAndroidId(activity);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        AppInfo.densityDpi = dm.densityDpi;
        AppInfo.density = dm.density;
        AppInfo.screenWidth = dm.widthPixels;
        AppInfo.screenHeight = dm.heightPixels;
        AppInfo.model = Build.MODEL;
        AppInfo.sdkVersion = "" + Build.VERSION.SDK_INT;
        AppInfo.sysVersion = Build.VERSION.RELEASE;
        AppInfo.isTablet = isLargeScreen(activity) && isNotPhone(activity);

        // If the package lookup fails, versionName and versionCode keep their earlier values,
        // which are "" and 0 on a first run.
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            AppInfo.versionName = packageInfo.versionName;
            AppInfo.versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Logger.log(Locale.getDefault().getLanguage());
        // Built by plain concatenation. "Local" is country then language, such as "US_en". "Sign"
        // holds a literal %s, so the string is a format template rather than finished JSON.
        AppInfo.infoJson = "{" +
                "\"Package\":\"" + activity.getPackageName() + "\"," +
                "\"Model\":\"" + AppInfo.model + "\"," +
                "\"Local\":\"" + Locale.getDefault().getCountry() + "_" + Locale.getDefault().getLanguage() + "\"," +
                "\"Ispad\":\"" + AppInfo.isTablet + "\"," +
                "\"AndroidID\":\"" + AppInfo.androidId + "\"," +
                "\"DensityDpi\":\"" + AppInfo.densityDpi + "\"," +
                "\"Density\":\"" + AppInfo.density + "\"," +
                "\"Width\":\"" + AppInfo.screenWidth + "\"," +
                "\"Height\":\"" + AppInfo.screenHeight + "\"," +
                "\"SdkVision\":\"" + AppInfo.sdkVersion + "\"," +
                "\"SysVision\":\"" + AppInfo.sysVersion + "\"," +
                "\"PackVersion\":\"" + AppInfo.versionName + "\"," +
                "\"CodeVersion\":\"" + AppInfo.versionCode + "\"," +
                "\"Sign\":\"%s\"" +
                "}";

    }

    public static void openMarket(Context context, String pkg) {
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isLargeScreen(Context context) {
        int status = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // After masking, the size constants run small, normal, large, xlarge, so this passes both
        // large and xlarge.
        return status >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNotPhone(Context context) {
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device reports no telephony radio.
        return manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }


    /**
     * The positive button opens this app's details screen in system settings with request code
     * 111. The negative listener is null, so that button only dismisses the dialog.
     */
    public static void promptAppSettings(final Activity activity, String message) {

        showDialog(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // to open setting screen
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, 111);
            }
        }, null);
    }

    /**
     * After "don't ask again" the system refuses a request at once, with no dialog and no
     * rationale due, so a refused request with no rationale sends the user to the app settings.
     */
    public static void promptAppSettingsIfRefused(Activity activity, String[] permissions, int[] grantResults) {
        // Only the first permission and its result are checked; any others in the arrays are
        // ignored.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
            promptAppSettings(activity, activity.getText(R.string.toast_permission).toString());
        }
    }

    private static void showDialog(Activity activity, String msg, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(activity.getResources().getText(R.string.btn_text_submit), onClickListener)
                .setNegativeButton(activity.getResources().getText(R.string.btn_text_cancel), cancelClickListener);
        dialog.create().show();

    }

}
