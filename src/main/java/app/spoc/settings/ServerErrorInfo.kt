/*
 * Holds a server error as its HTTP status plus the result code and message taken from a
 * SpocServerErrorResponse.
 */
package app.spoc.settings

import app.network.SpocServerErrorResponse

/**
 * Because the primary constructor is private, instances come only from the internal constructor,
 * so code outside the module can read them but not build them.
 */
public class ServerErrorInfo private constructor(
    val httpCode: Int,
    val result: Int,
    val message: String?
) {
    internal constructor(
        httpCode: Int,
        errorResponse: SpocServerErrorResponse
    ) : this(
        httpCode = httpCode,
        result = errorResponse.result,
        message = errorResponse.message
    )
}
