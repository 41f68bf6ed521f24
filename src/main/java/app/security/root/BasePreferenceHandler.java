package app.security.root;

import android.content.Context;

import app.di.FlagBuffer;
import app.monitor.AbstractEventLogger;
import app.monitor.ExecutionResult;
import app.monitor.ReportListener;
import app.payload.ReportSender;
import app.textcodec.TextDecoder;

/**
 * Base of the checks that own a bit of the flag buffer. A run is timed with measure and ended with
 * applyConfig, which records the result, sets or clears the check's bit, tells the listener about
 * a finding and flushes what the run reported. The defaults are the root check's: byte 0, bit 0,
 * and the threat name the ThreatListener maps to onPrivilegedAccess.
 */
public abstract class BasePreferenceHandler extends AbstractEventLogger {

    public final FlagBuffer flags;
    public final ReportListener listener;
    private volatile boolean running;

    public BasePreferenceHandler(ReportSender reporter, FlagBuffer flags, ReportListener listener) {
        super(reporter);
        this.flags = flags;
        this.listener = listener;
    }

    protected int getFlagByte() {
        return FlagBuffer.APP_THREATS;
    }

    protected int getFlagBit() {
        return FlagBuffer.ROOT;
    }

    protected String getThreatName() {
        return TextDecoder.decode("2BFCAAFD");
    }

    protected String getGroup() {
        return getClass().getSimpleName();
    }

    public final ExecutionResult measure(TimedTask task) {
        running = true;
        try {
            return measureRun(task);
        } catch (RuntimeException e) {
            running = false;
            throw e;
        }
    }

    /** A restricted result is a finding; a clean one clears the bit again. */
    public void applyConfig(ExecutionResult result) {
        try {
            addResultEvent(getGroup(), result);
            boolean detected = result.isRestricted();
            flags.set(getFlagByte(), getFlagBit(), detected);
            Integer type = listener.getSettings().getLogLevel();
            flushIfChanged(getGroup(), type);
            if (detected) {
                listener.onStatus(type, getThreatName());
            }
        } finally {
            running = false;
        }
    }

    /** A finding of the standard checks. */
    public final void report(String key, String value) {
        addEvent(key, value);
    }

    /** A finding of the extended checks, sent with the metrics. */
    public final void reportDetail(String key, String value) {
        addMetric(key, value);
    }

    @Override
    public void initialize(Context context) {
    }

    @Override
    public boolean isEnabled() {
        return sink.isEnabled();
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
