package app.monitor;

import android.content.Context;

/**
 * Common contract representing a pluggable module.
 */
public interface Feature {

    /**
     * Initializes the feature with the specified context.
     *
     * @param context the context for access to system services
     */
    void initialize(Context context);

    /**
     * Indicates whether this feature is currently enabled.
     *
     * @return true if enabled, false otherwise
     */
    boolean isEnabled();

    /**
     * Indicates whether this feature is currently running.
     *
     * @return true if active, false otherwise
     */
    boolean isRunning();

}
