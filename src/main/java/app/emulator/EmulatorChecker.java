package app.emulator;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.di.FlagBuffer;
import app.monitor.ExecutionResult;
import app.monitor.ReportListener;
import app.payload.ReportSender;
import app.security.root.BasePreferenceHandler;
import app.textcodec.TextDecoder;

/**
 * Looks for an emulator in the build properties and in the files emulators leave. Each property
 * that matches is reported with the values it matched.
 */
public final class EmulatorChecker extends BasePreferenceHandler {

    private static final String[] FINGERPRINT_PREFIXES = {"generic", "unknown", "google/sdk_gphone"};
    private static final String[] MODEL_PARTS = {"google_sdk", "emulator", "android sdk built for", "sdk_gphone"};
    private static final String[] HARDWARE_NAMES = {"goldfish", "ranchu", "vbox86"};
    private static final String[] PRODUCT_PARTS = {"sdk", "vbox86p", "emulator", "simulator"};
    private static final String[] MANUFACTURERS = {"genymotion"};
    private static final String[] FILES = {"/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props"};

    public EmulatorChecker(ReportSender reporter, FlagBuffer flags, ReportListener listener) {
        // The threat name the ThreatListener maps to onSimulatorDetected.
        super(reporter, flags, listener, FlagBuffer.EMULATOR, TextDecoder.decode("2DF2A8F956B2"));
    }

    @Override
    public void initialize(Context context) {
        applyConfig(measure(() -> {
            List<NamedValues> hits = new ArrayList<>();
            check(hits, "fingerprint", Build.FINGERPRINT, FINGERPRINT_PREFIXES, true);
            check(hits, "model", Build.MODEL, MODEL_PARTS, false);
            check(hits, "hardware", Build.HARDWARE, HARDWARE_NAMES, false);
            check(hits, "product", Build.PRODUCT, PRODUCT_PARTS, false);
            check(hits, "manufacturer", Build.MANUFACTURER, MANUFACTURERS, false);
            List<String> files = new ArrayList<>();
            for (String path : FILES) {
                if (new File(path).exists()) {
                    files.add(path);
                }
            }
            if (!files.isEmpty()) {
                hits.add(new NamedValues("files", files.toArray(new String[0])));
            }
            for (NamedValues hit : hits) {
                report(hit.getName(), hit.toString());
            }
            return new ExecutionResult(hits.isEmpty(), true, true);
        }));
    }

    /** Adds a hit when value starts with (prefix) or contains one of the markers, case ignored. */
    private static void check(List<NamedValues> hits, String name, String value, String[] markers, boolean prefix) {
        if (value == null) {
            return;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        List<String> matched = new ArrayList<>();
        for (String marker : markers) {
            if (prefix ? lower.startsWith(marker) : lower.contains(marker)) {
                matched.add(marker);
            }
        }
        if (!matched.isEmpty()) {
            hits.add(new NamedValues(name, new String[]{value, String.join(",", matched)}));
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
