package app.defaults;

/**
 * Build-time values of the checks. This build has no expiry date, so both expiry values are null
 * (a null expiry never expires).
 */
public final class DefaultValues {

    /** Expiry time in epoch milliseconds after which InputDispatcher.init refuses to start. */
    public static final Long expiryTime = null;

    /** Expiry time in epoch milliseconds after which AppMonitor.getInstance returns null. */
    public static final Long PLACEHOLDER_LONG = expiryTime;

    private DefaultValues() {
    }
}
