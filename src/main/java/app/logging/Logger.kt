package app.logging

/**
 * Logger interface that can be set on the HTTP communicator's configuration.
 */
interface Logger {
    /**
     * This interface has only debug, info and warning levels.
     */
    fun debug(tag: String, message: String)
    fun info(tag: String, message: String)
    fun warning(tag: String, message: String)
}
