package app.security2;

import app.log.Log2;

/**
 * Base class for any component that logs.
 */
public abstract class LoggingComponent {

    /**
     * Logs a message prefixed with the name of the concrete class.
     *  @param tag Log tag.
     * @param message Log message.
     */
    protected void log(String tag, String message) {
        // The runtime class is used, so subclasses log under their own name, with the message
        // after a dot.
        Log2.trace(tag, getClass().getName() + "." + message);
    }
}
