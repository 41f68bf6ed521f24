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
    private final int flagBit;
    private final String threatName;
    private volatile boolean running;

    public BasePreferenceHandler(ReportSender reporter, FlagBuffer flags, ReportListener listener) {
        this(reporter, flags, listener, FlagBuffer.ROOT, TextDecoder.decode("2BFCAAFD"));
    }

    /** A check that owns another bit of byte 0 and reports a finding under its own threat name. */
    protected BasePreferenceHandler(ReportSender reporter, FlagBuffer flags, ReportListener listener, int flagBit,
                                    String threatName) {
        super(reporter);
        this.flags = flags;
        this.listener = listener;
        this.flagBit = flagBit;
        this.threatName = threatName;
    }

    protected int getFlagByte() {
        return FlagBuffer.APP_THREATS;
    }

    protected int getFlagBit() {
        return flagBit;
    }

    protected String getThreatName() {
        return threatName;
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
