/*
 * Carries the failure of an HTTP call with its underlying cause.
 */
package http

class HttpException(
    message: String,
    cause: Throwable
) : Exception(message, cause)
