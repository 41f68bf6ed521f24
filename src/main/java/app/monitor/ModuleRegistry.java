/*
 * Constructs the app's checking modules once from a context, a flag buffer, a report sender,
 * device profile data and the config, and exposes them as Feature instances. Every module that
 * takes a listener gets the same AppExitHandler. Most modules also share the one ReportSender and
 * FlagBuffer, so these objects carry state across modules.
 */
package app.monitor;

import android.content.Context;

import app.check.PackageCheck;
import app.check.SignatureCheck;
import app.di.FlagBuffer;
import app.emulator.EmulatorChecker;
import app.guard.debug.IntegrityGuard;
import app.keyguard.KeyguardHelper;
import app.keyguard.LockScreenCheck;
import app.keystore.KeystoreKeyManager;
import app.monitor.permission.TouchPermissionMonitor;
import app.payload.ReportSender;
import app.security.natives.NativeLifecycle;
import app.security.natives.NativeSettingsChecker;
import app.security.root.RootDetector;
import app.settings.StatusSettings;
import device.security.DeviceProfileProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ModuleRegistry {

    public final SignatureCheck uploadModule;
    public final RootDetector eventModule;
    /**
     * Stays null when KeyguardHelper.fromContext returns null.
     */
    public LockScreenCheck optionalModule = null;
    public final NativeSettingsChecker exitModule;
    public final IntegrityGuard sessionModule;
    public final KeystoreKeyManager activityModule;
    public final TouchPermissionMonitor broadcastModule;
    public final PackageCheck reportModule;
    public final EmulatorChecker crashModule;
    public StatusSettings bridgeModule = null;
    public final NativeLifecycle lifecycleModule;

    public ModuleRegistry(
            Context context,
            FlagBuffer flagInfo,
            ReportSender dispatcher,
            DeviceProfileProvider deviceDefaultInfo,
            Config config
    ) {
        // A single handler is built here from the numeric settings and passed to every module
        // below that reacts to a status code.
        AppExitHandler responseProcessor = new AppExitHandler(context, config.getNumericSettings());
        KeyguardHelper keyguardHelper = KeyguardHelper.fromContext(context);

        eventModule = new RootDetector(dispatcher, flagInfo, responseProcessor);

        sessionModule = new IntegrityGuard(dispatcher, flagInfo, responseProcessor);

        crashModule = new EmulatorChecker(dispatcher, flagInfo, responseProcessor);

        exitModule = new NativeSettingsChecker(dispatcher, flagInfo, responseProcessor);

        // SignatureCheck and PackageCheck both read the package details from the device profile;
        // only SignatureCheck also gets the whole config.
        uploadModule = new SignatureCheck(
                dispatcher,
                flagInfo,
                responseProcessor,
                deviceDefaultInfo.getPackageDetails(),
                config);

        reportModule = new PackageCheck(
                dispatcher,
                flagInfo,
                responseProcessor,
                deviceDefaultInfo.getPackageDetails());

        broadcastModule = new TouchPermissionMonitor(dispatcher, context);

        activityModule = new KeystoreKeyManager(dispatcher, responseProcessor, context, deviceDefaultInfo.getConfigStore());

        bridgeModule = new StatusSettings(context, flagInfo, responseProcessor);

        lifecycleModule = new NativeLifecycle(dispatcher, responseProcessor);
        if (keyguardHelper != null) {
            optionalModule = new LockScreenCheck(keyguardHelper, flagInfo, responseProcessor);
        }
    }

    /**
     * The order is fixed and differs from construction order; optionalModule may be a null entry,
     * so callers that iterate must check each item.
     */
    public List<Feature> getModules() {
        // Arrays.asList is fixed-size, so wrapping it in an ArrayList gives callers a list they
        // can change without touching the fields; a new list is built on each call.
        return new ArrayList<>(Arrays.asList(new Feature[]{
                uploadModule,
                eventModule,
                sessionModule,
                crashModule,
                reportModule,
                bridgeModule,
                optionalModule,
                exitModule,
                broadcastModule,
                activityModule,
                lifecycleModule
        }));
    }
}
