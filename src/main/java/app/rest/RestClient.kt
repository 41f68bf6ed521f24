/*
 * Sends one HTTP request to a server-relative path and returns its result, throwing on bad URLs or
 * HTTP errors.
 */
package app.rest

import http.HttpException
import http.HttpMethod
import java.net.MalformedURLException

interface RestClient {

    @Suppress("LongParameterList")
    @Throws(MalformedURLException::class, HttpException::class)
    fun execute(
        apiServiceLocation: String,
        requestData: String?,
        headers: Map<String, String>?,
        httpMethod: HttpMethod
    ): RestResult
}
