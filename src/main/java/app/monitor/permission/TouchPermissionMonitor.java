package app.monitor.permission;

import android.content.Context;
import android.view.InputEvent;
import android.view.MotionEvent;

import app.monitor.AbstractEventLogger;
import app.monitor.EnabledFeature;
import app.payload.ReportSender;

/**
 * Flags touches that reached the app while another window (an overlay) covered it, wholly or in
 * part: such a touch may have been tapjacked. Each flagged touch is reported.
 */
public final class TouchPermissionMonitor extends AbstractEventLogger implements EnabledFeature {

    /** MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED (API 29). */
    private static final int FLAG_WINDOW_IS_PARTIALLY_OBSCURED = 0x2;

    private volatile boolean running;

    public TouchPermissionMonitor(ReportSender reporter, Context context) {
        super(reporter);
    }

    @Override
    public void initialize(Context context) {
        running = true;
    }

    /** True when the event is a touch on an obscured window; other events pass. */
    public boolean onInputEvent(InputEvent event) {
        if (!(event instanceof MotionEvent)) {
            return false;
        }
        int flags = ((MotionEvent) event).getFlags();
        boolean obscured = (flags & (MotionEvent.FLAG_WINDOW_IS_OBSCURED | FLAG_WINDOW_IS_PARTIALLY_OBSCURED)) != 0;
        if (obscured) {
            synchronized (this) {
                addEvent("obscuredTouch", MotionEvent.actionToString(((MotionEvent) event).getActionMasked()));
                flushAll(getClass().getSimpleName());
            }
        }
        return obscured;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
