/*
 * Sealed set of errors the settings client reports, each keeping a message and the optional cause
 * handed to Exception.
 */
package app.spoc.settings

public sealed class ConfigException(
    override val message: String?,
    private val exception: Throwable?
) : Exception(message, exception){

    /**
     * A null message is replaced, so InternalErrorException(null, e).message reads "Internal
     * error.".
     */
    public class InternalErrorException(
        message: String?,
        exception: Throwable?
    ) : ConfigException(message ?: "Internal error.", exception)

    public class FetchException(
        message: String,
        exception: Throwable?
    ) : ConfigException(message, exception)

    /**
     * errorResponse may be null, in which case only the message and cause describe the failure.
     */
    public class ServerErrorException(
        message: String,
        exception: Throwable?,
        val errorResponse: ServerErrorInfo?
    ) : ConfigException(message, exception)

    public class InvalidRequestException(
        message: String,
        exception: Throwable?
    ) : ConfigException(message, exception)

    public class NotInitializedException(
        message: String,
        exception: Throwable?
    ) : ConfigException(message, exception)
}
