/*
 * Forwards log messages and exceptions to an optional handler. While the handler is null, every
 * call is silently dropped.
 */
package app.util

import app.spoc.settings.Logger as LogHandler

object Logger {
    private var logger: LogHandler? = null

    internal fun log(tag: String, log: String) {
        logger?.logMessage(tag, log)
    }

    internal fun logException(tag: String, exception: java.lang.Exception) {
        logger?.logException(tag, exception)
    }

}
