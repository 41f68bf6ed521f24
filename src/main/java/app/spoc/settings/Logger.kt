/*
 * Sink for tagged log output, taking either an exception or a text message.
 */
package app.spoc.settings

public interface Logger {
    public fun logException(tag: String, e: Exception)
    public fun logMessage(tag: String, log: String)
}
