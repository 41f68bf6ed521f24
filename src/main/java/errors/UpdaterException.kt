/*
 * Sealed family of updater errors with one subclass per kind of failure, each passing an optional
 * message and cause to Exception.
 */
package errors

sealed class UpdaterException(message: String? = null, cause: Throwable? = null) :
    Exception(message, cause) {
    /**
     * Two instances are equal whenever their concrete classes match, and message and cause are
     * ignored, so ValidationException("a") equals ValidationException("b").
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    /**
     * Hashes only the class, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    class MessageException(msg: String) : UpdaterException(msg)
    class ValidationException(msg: String) : UpdaterException(msg)
    class EmptyException: UpdaterException()
    class CauseException(msg: String, cause: Throwable) : UpdaterException(msg, cause)
    class WrappedException(msg: String, cause: Throwable?) : UpdaterException(msg, cause)
    class NetworkException constructor(message: String, cause: Throwable? = null) :
        UpdaterException(message, cause)

    class ParseException(message: String, cause: Throwable?) : UpdaterException(message, cause)
    class StateException constructor(msg: String, cause: Throwable? = null) :
        UpdaterException(msg, cause)
}
