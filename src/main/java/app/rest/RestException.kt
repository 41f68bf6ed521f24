/*
 * Wraps a failure with a message, keeping the original as the cause.
 */
package app.rest

class RestException(message: String, cause: Throwable) : Exception(message, cause)
