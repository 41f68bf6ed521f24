package app.keyguard;

import android.content.Context;

import app.di.FlagBuffer;
import app.monitor.EnabledFeature;
import app.monitor.ReportListener;

/**
 * Keeps the device-lock byte of the flag buffer: bit 0 when the device has no screen lock, bit 1
 * when the lock was added or removed since the previous run. The ThreatListener has no name for
 * the device lock, so the state goes only into the flags.
 */
public final class LockScreenCheck implements EnabledFeature {

    private static final String KEY_DEVICE_SECURE = "device_secure";

    private final KeyguardHelper keyguardHelper;
    private final FlagBuffer flags;
    private volatile boolean running;

    public LockScreenCheck(KeyguardHelper keyguardHelper, FlagBuffer flags, ReportListener listener) {
        this.keyguardHelper = keyguardHelper;
        this.flags = flags;
    }

    @Override
    public void initialize(Context context) {
        running = true;
        try {
            boolean secure = keyguardHelper.isDeviceSecure();
            Boolean previous = flags.getStored(KEY_DEVICE_SECURE);
            flags.set(FlagBuffer.DEVICE_LOCK, FlagBuffer.LOCK_NONE, !secure);
            flags.set(FlagBuffer.DEVICE_LOCK, FlagBuffer.LOCK_CHANGED, previous != null && previous != secure);
            flags.store(KEY_DEVICE_SECURE, secure);
        } finally {
            running = false;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
