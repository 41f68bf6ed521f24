package app.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.InputEvent;

import app.defaults.DefaultValues;
import app.di.PrefKeys;
import app.di.PrefsHolder;
import device.security.DeviceProfileImpl;

/**
 * Process-wide singleton; the thread that creates the instance starts the engine exactly once.
 */
public final class AppMonitor {
    @SuppressLint("StaticFieldLeak")
    public static volatile AppMonitor instance;
    public final PrefKeys storage;
    public final AppMonitor2 engine;
    public final Config config;

    public AppMonitor(Context context) {
        PrefsHolder prefsHolder = new PrefsHolder(context);
        this.storage = new PrefKeys(prefsHolder.getDeviceStore());
        this.config = SecurityConfig.getInstance(context);
        DeviceProfileImpl provider = DeviceProfileImpl.getInstance(prefsHolder, context, config.getListSettings());
        this.engine = new AppMonitor2(context, storage.getPreferences(), prefsHolder.getDeviceStore().getStore(), provider, config);
    }

    public static AppMonitor getInstance(Context context) {
        Long expiry = DefaultValues.PLACEHOLDER_LONG;
        // Once the current time passes expiry, getInstance returns null, so callers must check for
        // it. A null expiry never expires.
        if (expiry != null && System.currentTimeMillis() > expiry) {
            return null;
        }
        if (instance == null) {
            synchronized (AppMonitor.class) {
                if (instance == null) {
                    instance = new AppMonitor(context);
                    // The instance is assigned before start runs, so a thread on the unlocked
                    // path can get it before start returns.
                    instance.engine.start();
                }
            }
        }
        return instance;
    }

    /**
     * Forwards an InputEvent to the engine.
     *
     * @param event The InputEvent to forward.
     * @return the engine's result, or false if there is no engine.
     */
    public boolean dispatchInputEvent(InputEvent event) {
        AppMonitor2 current = engine;
        if (current != null) {
            return current.dispatchInputEvent(event);
        }
        return false;
    }
}
