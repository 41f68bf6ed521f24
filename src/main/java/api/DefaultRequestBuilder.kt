/*
 * Builds and sends one synchronous HTTP request. The with-methods store headers, body, SSL context
 * and query items on the builder, and execute turns them into an HttpRequest for the communicator.
 * Failures from body encoding, URL parsing or sending come back as a Left instead of being thrown,
 * and a successful response is wrapped in ApiResult. Stored settings remain after execute, so a
 * reused builder sends them again.
 */
package api

import Outcomes.Either
import app.logging.Logger
import app.network.ssl.HttpCommunicator
import app.network.ssl.HttpCommunicatorImpl
import app.network.ssl.HttpConfig
import app.network.ssl.HttpMethod
import app.network.ssl.HttpRequest
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.SSLContext

/**
 * Default request builder that handles synchronous
 * requests only
 */
internal class DefaultRequestBuilder @JvmOverloads constructor(
    private val serverAddress: String,
    private val communicator: HttpCommunicator = HttpCommunicatorImpl()
) : RequestBuilder {

    private var headers: Map<String, String> = LinkedHashMap()

    private var body: RequestBody? = null

    private var sslContext: SSLContext? = null

    private var queryItems: MutableMap<String, String>? = null

    override fun withHttpConfig(
        httpConfig: HttpConfig
    ): DefaultRequestBuilder = apply {
        // The config is assigned on the communicator rather than kept on the builder, so it
        // applies to every request sent through that communicator.
        communicator.config = httpConfig
    }

    fun withLogger(logger: Logger): DefaultRequestBuilder = apply {
        // Writes into whichever config object the communicator holds when this is called, so a
        // later withHttpConfig installs a different object.
        communicator.config.logger = logger
    }

    override fun withHeaders(
        headers: Map<String, String>
    ): DefaultRequestBuilder = apply {
        // Copies the caller's map, so later changes to that map do not reach the request, and a
        // second call replaces the headers instead of merging them.
        this.headers = LinkedHashMap<String, String>().apply {
            putAll(headers)
        }
    }

    override fun withSslContext(
        sslContext: SSLContext
    ): DefaultRequestBuilder = apply {
        this.sslContext = sslContext
    }

    override fun withQueryItems(
        queryItems: Map<String, String>
    ): DefaultRequestBuilder = apply {
        this.queryItems = queryItems as MutableMap<String, String>
    }

    override fun withBody(
        body: RequestBody
    ): DefaultRequestBuilder = apply {
        this.body = body
    }

    override fun execute(path: String, method: HttpMethod): Either<RequestException, ApiResult> {
        // A missing body gives null data, and an encoding failure is returned at once, before any
        // URL or network work.
        val data = when (val result = body?.toBytes()) {
            null -> null
            is Either.Right -> result.right
            is Either.Left -> return Either.Left(result.left)
        }

        // Add some default headers and headers from caller
        val headers = HashMap<String, String>().apply {
            // Append body's content headers.
            body?.apply { putAll(contentHeaders()) }

            // GET requests don't get a Content-Length header.
            if (method != HttpMethod.Get) {
                // A non-GET request without a body still gets Content-Length 0.
                put("Content-Length", data?.size?.toString() ?: "0")
            }
            // Caller headers go in last, so they override the body's Connection and Content-Type
            // and the computed Content-Length; for example, a caller Connection of keep-alive wins
            // over close.
            putAll(this@DefaultRequestBuilder.headers)
        }

        // With no query items the suffix is empty; path and query are appended to serverAddress
        // with no separator added.
        val queryParams = queryItems?.let {
            "?${HttpUtils.toQueryString(queryItems!!)}"
        } ?: ""

        // Create request entity
        val url: URL =
            try {
                URL("$serverAddress$path${queryParams}")
            } catch (e: MalformedURLException) {
                return Either.Left(RequestException.MalformedUrlError(e.message ?: "Got malformed URL exception when making network call", e))
            }

        val request = HttpRequest(
            url = url,
            httpMethod = method,
            body = data,
            requestHeaders = headers,
            sslContext = sslContext
        )

        val httpResponse = when (val response = communicator.send(request)) {
            is Either.Left -> {
                return Either.Left(response.left)
            }
            is Either.Right -> {
                response.right
            }
        }

        return Either.Right(ApiResult(httpResponse))
    }
}
