/*
 * Groups the failures the api package returns as Left values, covering URL building, body
 * encoding, response decoding and a general request error, each carrying a message and a cause.
 */
package api

/**
 * Sealed class hierarchy for [api] package error results.
 */
sealed class RequestException(message: String, cause: Throwable) : Exception(message, cause) {
    class RequestError(message: String, cause: Throwable) : RequestException(message, cause)
    class DecodingError(message: String, cause: Throwable) : RequestException(message, cause)
    class EncodingError(message: String, cause: Throwable) : RequestException(message, cause)
    class MalformedUrlError(message: String, cause: Throwable) : RequestException(message, cause)
}
