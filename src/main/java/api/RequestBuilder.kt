package api

import Outcomes.Either
import app.network.ssl.HttpConfig
import app.network.ssl.HttpMethod
import javax.net.ssl.SSLContext

/**
 * A request builder. Use [DefaultRequestBuilder] as a
 * default implementation.
 * @see [DefaultRequestBuilder]
 */
internal interface RequestBuilder {

    /**
     * Sets [HttpConfig] for your request.
     */
    fun withHttpConfig(httpConfig: HttpConfig): RequestBuilder

    /**
     * Sets [RequestBody] for your request.
     * @see [RequestBody]
     */
    fun withBody(body: RequestBody): RequestBuilder

    /**
     * Sets headers to be added for your request.
     */
    fun withHeaders(headers: Map<String, String>): RequestBuilder

    /**
     * Sets [SSLContext] for your request.
     */
    fun withSslContext(sslContext: SSLContext): RequestBuilder

    /**
     * Sets query items map for your request.
     * @see [HttpUtils.toQueryString]
     */
    fun withQueryItems(queryItems: Map<String, String>): RequestBuilder

    /**
     * Executes current configured [RequestBuilder]. Returns an [ApiResult] or error.
     */
    fun execute(
        path: String,
        method: HttpMethod
    ): Either<RequestException, ApiResult>
}
