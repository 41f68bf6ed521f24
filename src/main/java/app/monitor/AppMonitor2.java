package app.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.InputEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.di.FlagBuffer;
import app.payload.ReportSender;
import app.payload.SessionRegistry;
import device.security.DeviceProfileProvider;
import timber.log.Timber;

/**
 * The engine: builds the check modules and runs them once, off the main thread. A module that
 * fails is logged and skipped, the others still run. Input events go to the touch monitor.
 */
public final class AppMonitor2 {

    private final Context context;
    public final ReportSender reporter;
    public final ModuleRegistry modules;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "security-checks");
        thread.setDaemon(true);
        return thread;
    });
    private boolean started;

    public AppMonitor2(Context context, FlagBuffer flags, SharedPreferences store, DeviceProfileProvider profile, Config config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.reporter = new ReportSender(this.context, config, new SessionRegistry(store));
        this.modules = new ModuleRegistry(this.context, flags, reporter, profile, config);
    }

    /** Starts every enabled module once; later calls do nothing. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        for (Feature module : modules.getModules()) {
            if (module == null || !module.isEnabled()) {
                continue;
            }
            executor.execute(() -> {
                try {
                    module.initialize(context);
                } catch (RuntimeException e) {
                    Timber.e(e, "Check %s failed", module.getClass().getSimpleName());
                }
            });
        }
    }

    /** True when the event must not reach the app (e.g. the window was obscured by an overlay). */
    public boolean dispatchInputEvent(InputEvent event) {
        return modules.broadcastModule.onInputEvent(event);
    }
}
