/*
 * Sends requests through a Communicator to paths under one server address, with JSON headers and
 * an optional SSL context. execute encodes the body and builds headers from its byte length. send
 * then forms the URL and wraps the response.
 */
package app.rest

import http.Communicator
import http.HttpException
import http.HttpMethod
import http.HttpRequest
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.SSLContext

class RestClientImpl(
    private val serverAddress: String,
    private val caller: Communicator,
    private val authContext: SSLContext?
) : RestClient {

    @Suppress("LongParameterList")
    @Throws(MalformedURLException::class, HttpException::class)
    override fun execute(
        apiServiceLocation: String,
        requestData: String?,
        headers: Map<String, String>?,
        httpMethod: HttpMethod
    ): RestResult {
        // Encodes as UTF-8 bytes, and the length counts bytes, so a body of "é" gives
        // Content-Length 2.
        val body = requestData?.toByteArray()
        return send(body, buildHeaders(headers, body?.size), apiServiceLocation, httpMethod)
    }

    @Suppress("LongParameterList")
    @Throws(MalformedURLException::class, HttpException::class)
    private fun send(
        body: ByteArray?,
        headers: Map<String, String>,
        apiServiceLocation: String,
        httpMethod: HttpMethod
    ): RestResult {
        val url = URL(serverAddress + apiServiceLocation)
        val httpRequest = HttpRequest(url, httpMethod, body, headers, authContext)
        val httpResponse = caller.execute(httpRequest)
        return RestResult(httpResponse)
    }

    // Content headers are only added when a body is sent; caller headers override the defaults.
    private fun buildHeaders(headers: Map<String, String>?, contentLength: Int?): MutableMap<String, String> {
        val requestHeaders = hashMapOf(
            "Accept" to "application/json",
            "Connection" to "close"
        )
        // An empty body still has length 0 and gets the content headers; only a null body skips
        // them.
        contentLength?.let {
            requestHeaders["Content-Type"] = "application/json"
            requestHeaders["Content-Length"] = "$it"
        }
        headers?.let { requestHeaders.putAll(it) }
        return requestHeaders
    }
}
