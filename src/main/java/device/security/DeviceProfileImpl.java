package device.security;

import android.content.Context;
import android.content.SharedPreferences;

import app.di.PrefsHolder;
import app.monitor.Config;

/**
 * One profile per process, made from the list settings: the allowed hosts are the stores the app
 * may come from, the tracked events the signing-certificate hashes, and the app's own package name
 * is the allowed package (the blocked packages are excluded from it).
 */
public final class DeviceProfileImpl implements DeviceProfileProvider {

    private static volatile DeviceProfileImpl instance;

    private final PackageDetails packageDetails;
    private final SharedPreferences configStore;

    private DeviceProfileImpl(PrefsHolder prefsHolder, Context context, Config.ListSettings settings) {
        String packageName = context.getPackageName();
        boolean blocked = false;
        for (String name : settings.getBlockedPackages()) {
            blocked |= packageName.equals(name);
        }
        packageDetails = new PackageDetails(
                blocked ? new String[0] : new String[]{packageName},
                settings.getAllowedHosts(),
                settings.getTrackedEvents());
        configStore = prefsHolder.getDeviceStore().getStore();
    }

    public static DeviceProfileImpl getInstance(PrefsHolder prefsHolder, Context context, Config.ListSettings settings) {
        if (instance == null) {
            synchronized (DeviceProfileImpl.class) {
                if (instance == null) {
                    instance = new DeviceProfileImpl(prefsHolder, context, settings);
                }
            }
        }
        return instance;
    }

    @Override
    public PackageDetails getPackageDetails() {
        return packageDetails;
    }

    @Override
    public SharedPreferences getConfigStore() {
        return configStore;
    }
}
