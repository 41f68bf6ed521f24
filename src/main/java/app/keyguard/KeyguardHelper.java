package app.keyguard;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

/**
 * Reads whether the device is protected by a PIN, pattern, password or SIM lock.
 */
public final class KeyguardHelper {

    private final KeyguardManager keyguardManager;

    private KeyguardHelper(KeyguardManager keyguardManager) {
        this.keyguardManager = keyguardManager;
    }

    /** Null when the device has no keyguard service. */
    public static KeyguardHelper fromContext(Context context) {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return manager == null ? null : new KeyguardHelper(manager);
    }

    public boolean isDeviceSecure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return keyguardManager.isDeviceSecure();
        }
        return keyguardManager.isKeyguardSecure();
    }
}
