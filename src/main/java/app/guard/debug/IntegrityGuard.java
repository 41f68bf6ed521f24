package app.guard.debug;

import android.content.Context;
import android.os.Debug;

import app.di.FlagBuffer;
import app.monitor.ExecutionResult;
import app.monitor.ReportListener;
import app.payload.ReportSender;
import app.security.natives.NativeChecks;
import app.security.root.BasePreferenceHandler;
import app.textcodec.TextDecoder;

/**
 * Looks for a debugger: one attached through JDWP, one the process waits for, and what the native
 * probe sees.
 */
public final class IntegrityGuard extends BasePreferenceHandler {

    public IntegrityGuard(ReportSender reporter, FlagBuffer flags, ReportListener listener) {
        // The threat name the ThreatListener maps to onDebugModeDetected.
        super(reporter, flags, listener, FlagBuffer.DEBUG, TextDecoder.decode("3DF6A7FC54"));
    }

    @Override
    public void initialize(Context context) {
        applyConfig(measure(() -> {
            boolean jdwp = Debug.isDebuggerConnected() || Debug.waitingForDebugger();
            boolean nativeDebugger = NativeChecks.isDebuggerAttached();
            if (jdwp) {
                report("debugger", "jdwp");
            }
            if (nativeDebugger) {
                report("debugger", "native");
            }
            return new ExecutionResult(!jdwp && !nativeDebugger, true, true);
        }));
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
