package app.security.natives;

import android.content.Context;

import app.monitor.AbstractEventLogger;
import app.monitor.EnabledFeature;
import app.monitor.ReportListener;
import app.payload.ReportSender;
import app.textcodec.TextDecoder;

/**
 * The native root probe, run once when the checks start. It owns no flag (the root bit belongs to
 * RootDetector); a hit is reported and passed to the listener as privileged access.
 */
public final class NativeLifecycle extends AbstractEventLogger implements EnabledFeature {

    private final ReportListener listener;
    private volatile boolean running;

    public NativeLifecycle(ReportSender reporter, ReportListener listener) {
        super(reporter);
        this.listener = listener;
    }

    @Override
    public void initialize(Context context) {
        running = true;
        try {
            boolean rooted = NativeChecks.isRooted();
            String group = getClass().getSimpleName();
            if (rooted) {
                addEvent("root", "native");
            }
            Integer type = listener.getSettings().getLogLevel();
            flushIfChanged(group, type);
            if (rooted) {
                listener.onStatus(type, TextDecoder.decode("2BFCAAFD"));
            }
        } finally {
            running = false;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
