package app.monitor;

/**
 * Exception carrying a detail message and an optional cause.
 */
public class MonitorException extends Exception {

    /** Cause of the exception. */
    public final Exception cause;

    /** Detailed error message describing the failure. */
    public final String detailMessage;

    /**
     * Constructs a new MonitorException with a message and a cause.
     *
     * @param message the detailed error message
     * @param cause the original exception responsible for the error
     */
    public MonitorException(String message, Exception cause) {
        // super() gets no message, so getMessage returns null; the text lives only in
        // detailMessage.
        super();
        detailMessage = message;
        this.cause = cause;
    }

    /**
     * Constructs a new MonitorException with only a message.
     *
     * @param message the detailed error message
     */
    public MonitorException(String message) {
        super();
        detailMessage = message;
        cause = null;
    }

    /**
     * Returns the cause of this exception.
     *
     * @return the original exception responsible for the error, or null if not specified
     */
    @Override
    public Exception getCause() {
        // Returns the field, not Throwable's own cause, and printStackTrace reads it through this
        // method.
        return cause;
    }
}
