/*
 * Runs the native hook probe under the HOOKS flag and the threat name given to the base handler; a
 * hit is recorded through report as a hook event.
 */
package app.security.natives;

import android.content.Context;

import app.di.FlagBuffer;
import app.monitor.ExecutionResult;
import app.monitor.ReportListener;
import app.payload.ReportSender;
import app.security.root.BasePreferenceHandler;
import app.textcodec.TextDecoder;

/**
 * The native hook probe: code injected into or hooking this process.
 */
public final class NativeSettingsChecker extends BasePreferenceHandler {

    public NativeSettingsChecker(ReportSender reporter, FlagBuffer flags, ReportListener listener) {
        // The threat name the ThreatListener maps to onHookDetected.
        super(reporter, flags, listener, FlagBuffer.HOOKS, TextDecoder.decode("2CFDB1FB46B3D2B017C7571EC0ED54615F672B84F2268809882D7B"));
    }

    @Override
    public void initialize(Context context) {
        applyConfig(measure(() -> {
            boolean hooked = NativeChecks.isHookDetected();
            if (hooked) {
                report("hook", "native");
            }
            // The first value is false exactly when a hook was found; the result passes through
            // measure to applyConfig.
            return new ExecutionResult(!hooked, true, true);
        }));
    }

    @Override
    public boolean isEnabled() {
        // Always true, so AppMonitor2.start never skips this check.
        return true;
    }
}
