/*
 * Carries the three boolean outcomes of one check and the time it took, which stays null until
 * measureRun sets it.
 */
package app.monitor;

import app.textcodec.TextDecoder;

public class ExecutionResult {
    public final boolean allowed;
    public final boolean cached;
    public final boolean verified;
    public Long durationMs = null;

    public ExecutionResult(boolean allowed, boolean cached, boolean verified) {
        this.allowed = allowed;
        this.cached = cached;
        this.verified = verified;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public Long getDurationMs() {
        return durationMs;
    }

    /**
     * Any false flag makes the result incomplete, e.g. (true, true, false).
     */
    public boolean isIncomplete() {
        return !allowed || !cached || !verified;
    }

    public boolean isRestricted() {
        boolean invert = TextDecoder.decode("3FE6A9E5").contains(TextDecoder.xorDecode(TextDecoder.hexToBytes("3FE6A9E5")));
        // When the condition holds, a false cached flag also counts as restricted.
        if (invert)
            return !(allowed && cached);
        return !allowed;
    }
}
