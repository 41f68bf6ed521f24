/*
 * Static helpers for device details and app preference files. They build a readable model name and
 * OS description, which DeviceInfo uses, and read the app version and ANDROID_ID. They also fit
 * the model name to a validator's rules and wipe the SDK's shared preference files.
 * clearSharedPrefs first locates the shared_prefs directory next to the app's files directory,
 * then filters it by name prefix.
 */
package app.security2;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FilenameFilter;

import app.log.Log2;

public class DeviceUtils {
    /**
     * Looks in the parent of the files directory and returns null unless exactly one entry there
     * is named shared_prefs.
     */
    static File findSharedPrefsDir(Context context) {
        File root = context.getFilesDir().getParentFile();
        File[] sharedPrefs = root.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.equals("shared_prefs");
            }
        });
        if (sharedPrefs.length != 1) {
            return null;

        }
        return sharedPrefs[0];
    }

    private static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. Manufacturer "Google" with model "Pixel 7" gives the
        // capitalized manufacturer, a space, then "Pixel 7". A model that already begins with the
        // manufacturer is used alone, which avoids repeating the manufacturer's name.
        if (model.startsWith(manufacturer)) {
            return SdkUtils.capitalize(model);
        } else {
            return SdkUtils.capitalize(manufacturer) + " " + model;
        }
    }
    
    /**
     * A missing package is logged and rethrown as an unchecked RuntimeException, so callers get no
     * null.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log2.logError("UTILS: CMDeviceAndAppUtils", e);
            throw new RuntimeException("Could not get package name: " + e);
        }
    }    
    
    /**
     * Normalises the model name, then fits it to the StringValidator range with bounds 3 and 30.
     */
    public static String getSafeDeviceName() {
        String deviceName = getDeviceModelName();
        StringValidator appPrefs = new StringValidator();
        // Each fix runs only when its check fails, and the length check runs on the already
        // stripped name.
        if (!appPrefs.isAlphanumeric(deviceName)) {
            deviceName = appPrefs.stripInvalid(deviceName);
        }
        if (!appPrefs.hasValidLength(deviceName,
                3,
                30)
        ) {
            deviceName = appPrefs.truncateOrPad(deviceName,
                    3,
                    30);
        }
        return deviceName;
    }
    
    public static void clearSharedPrefs(Context context) {
        File sharedPrefsDir = findSharedPrefsDir(context);
        if (sharedPrefsDir == null) {
            return;
        }

        File[] files = listSdkPrefFiles(sharedPrefsDir);
        
        // The preference name is the file name without its extension, so "x.y.xml" becomes "x.y".
        // Clearing through the editor also empties any copy the process already holds in memory,
        // which deleting the file alone would leave behind.
        for (File file : files) {
            context.getSharedPreferences(
                    file.getName().substring(0, file.getName().lastIndexOf('.')),
                    Context.MODE_PRIVATE
            ).edit().clear().apply();
        }

        for (File file : files) {
            file.delete();
        }
    }

    static File[] listSdkPrefFiles(File dir) {
        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // This prefix also begins the names used by SharedPrefsKeystoreStorage, so those
                // stored keystores are wiped too.
                return s.startsWith("com.zallador.casemobile.sdk.core");
            }
        });
    }
    
    public static String getOsDescription() {
        return getDeviceModelName() + " Android " + Build.VERSION.RELEASE;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        ContentResolver cr = context.getContentResolver();
        return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    }
}
