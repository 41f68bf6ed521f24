/*
 * Wraps a raw HttpResponse as a result holding the body in DataResult, the status code and
 * headers; it counts as a success only for a status in 200..299.
 */
package api

import app.network.ssl.HttpCommunicatorImpl
import app.network.ssl.HttpResponse

data class ApiResult(
    val data: DataResult,
    val httpCode: Int,
    val responseHeaders: Map<String, List<String>>
) {
    constructor(httpResponse: HttpResponse) : this(DataResult(data = httpResponse.body), httpResponse.httpCode, httpResponse.responseHeaders)

    val isSuccess: Boolean
        get() = HttpCommunicatorImpl.isSuccessCode(httpCode)

    override fun toString(): String =
        "Result(data=$data, httpCode=$httpCode, responseHeaders=$responseHeaders)"
}
