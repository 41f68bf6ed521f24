package app.di;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the checks' private store on the device.
 */
public final class PrefsHolder {

    private final DeviceStore deviceStore;

    public PrefsHolder(Context context) {
        deviceStore = new DeviceStore(context.getSharedPreferences(
                context.getPackageName() + ".security_checks", Context.MODE_PRIVATE));
    }

    public DeviceStore getDeviceStore() {
        return deviceStore;
    }

    public static final class DeviceStore {
        private final SharedPreferences store;

        DeviceStore(SharedPreferences store) {
            this.store = store;
        }

        public SharedPreferences getStore() {
            return store;
        }
    }
}
