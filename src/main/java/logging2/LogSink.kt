package logging2

/**
 * Interface for logging exceptions and messages.
 */
interface LogSink {
    /**
     * The sink receives the exception object itself and decides how to render it.
     */
    fun logException(tag: String, exception: Exception)
    fun logMessage(tag: String, msg: String)
}
