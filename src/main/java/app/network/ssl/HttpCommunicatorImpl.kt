/*
 * Sends one blocking HTTP request through HttpURLConnection and returns the outcome as an Either.
 * send opens the connection, swaps in a TLS socket factory built from the request's SSLContext if
 * there is one, and applies timeouts, merged headers and method flags. It then connects, writes
 * the body and reads the status, headers and body. Any exception is returned as a RequestError in
 * Either.Left instead of being thrown. Once the connection is configured, it is disconnected in
 * finally.
 */
package app.network.ssl

import api.RequestException.RequestError
import java.net.HttpURLConnection
import javax.net.ssl.HttpsURLConnection
import Outcomes.Either

class HttpCommunicatorImpl(
    override var config: HttpConfig,
    private val socketFactoryFactory: SocketFactoryProvider,
):HttpCommunicator {

    /**
     * Fixes the TLS minimum from the initial config, so assigning a new config later does not
     * change the provider.
     */
    constructor(config: HttpConfig = HttpConfig()): this(config, TlsSocketFactoryProvider(config.minimalTlsVersion))

    /**
     * Synchronously sends an HTTP request defined by [HttpRequest] and returns a [Either] containing [HttpResponse].
     * If the request fails, the exception is returned wrapped in [Either.Left].
     * The given blocking function should be called asynchronously to avoid blocking.
     *
     * @return [Either] failure or success
     */
    override fun send(request: HttpRequest): Either<RequestError, HttpResponse> {
        var httpConn: HttpURLConnection? = null
        try {
            val url = request.url
            val httpConnection = url.openConnection() as HttpURLConnection
            if (httpConnection is HttpsURLConnection) {
                // Without an SSLContext the connection keeps its default socket factory.
                if (request.sslContext != null) {
                    val factory =  socketFactoryFactory.createSocketFactory(request.sslContext)
                    httpConnection.sslSocketFactory = factory
                }
            } else {
                config.logger?.warning(TAG, "Using only http for communication with server.")
            }
            // Config timeouts are in seconds, so 10 becomes 10000 ms.
            httpConnection.connectTimeout = config.timeoutConnect * 1000
            httpConnection.readTimeout = config.timeoutRead * 1000

            applyRequestHeaders(httpConnection, request)
            httpConnection.requestMethod = request.httpMethod.toString()
            // Delete goes to else and keeps the connection defaults; with doOutput false, the body
            // step below is skipped for it.
            when (request.httpMethod) {
                HttpMethod.Post -> {
                    httpConnection.doOutput = true
                    httpConnection.doInput = true
                }
                HttpMethod.Get -> {
                    httpConnection.doOutput = false
                    httpConnection.doInput = true
                }
                HttpMethod.Put -> {
                    httpConnection.doOutput = true
                    httpConnection.doInput = true
                }
                else -> Unit
            }
            // from here on the connection gets disconnected when the call ends
            httpConn = httpConnection

            val httpBody: ByteArray? = request.body
            val contentText = bytesToString(httpBody)
            val logContent = "Http Request\n\tMethod: ${httpConnection.requestMethod}" +
                "\n\tUrl: ${httpConnection.url}\n\tHeaders: ${httpConnection.requestProperties}" +
                "\n\tBody: $contentText"
            config.logger?.debug(TAG, logContent)

            // do network operation
            config.logger?.info(TAG, "Connecting...")
            httpConnection.connect()

            // A body is written only when output is enabled, and a null body sends nothing.
            if (httpConnection.doOutput && httpBody != null) {
                // send data
                config.logger?.info(TAG, "Sending request data...")
                val output = httpConnection.outputStream
                output.write(httpBody)
                output.flush()
                output.close()
            }

            // check answer
            config.logger?.info(TAG, "Reading response code...")
            val responseCode = httpConnection.responseCode

            config.logger?.info(TAG, "Reading response headers...")
            // Falls back to an empty map if no header map is returned.
            val responseHeaders = httpConnection.headerFields ?: mapOf()

            config.logger?.info(TAG, "Reading response data...")
            val input = when {
                // Error statuses read errorStream, which can be null when the server sent no body,
                // and then data is null.
                !isSuccessCode(responseCode) -> httpConnection.errorStream
                httpConnection.doInput -> httpConnection.inputStream
                else -> null
            }
            val data: ByteArray? = input?.readBytes()

            val contentText2 = bytesToString(data)
            val logContent2 = "Http Response\n\tCode: $responseCode\n\tHeaders: $responseHeaders" +
                "\n\tBody: $contentText2"
            config.logger?.debug(TAG, logContent2)

            val dataResult = HttpResponse(body = data, httpCode = responseCode, responseHeaders = responseHeaders)
            return Either.Right(dataResult)
        } catch (e: Exception) {
            // Covers failures from opening the connection through reading the response; the
            // message records the exception class and message.
            val call = RequestError("Error occurred during HTTP call: ${e::class.java} - ${e.message}", e)
            return Either.Left(call)
        } finally {
            // This is set only after configuration succeeds, so an earlier failure leaves nothing
            // to disconnect.
            httpConn?.let {
                config.logger?.info(TAG, "Disconnecting...")
                it.disconnect()
            }
        }
    }

    private fun applyRequestHeaders(httpConn: HttpURLConnection, request: HttpRequest) {
        val headers = HashMap<String, String>()

        // Config headers go in first so request headers override them on the same key; for
        // example, config Accept=a and request Accept=b sends b.
        headers.putAll(config.headers)
        request.requestHeaders?.let {
            headers.putAll(it)
        }
        for ((key, value) in headers) {
            httpConn.setRequestProperty(key, value)
        }
    }

    private fun bytesToString(bytes: ByteArray?): String {
        // Decodes with the platform default charset, and null gives an empty string; the result is
        // used only for logging.
        return String(bytes ?: byteArrayOf())
    }

    companion object CommunicatorCompanion {
        private val TAG = HttpCommunicatorImpl::class.java.simpleName
         fun isSuccessCode(httpCode: Int): Boolean {
             // The range is inclusive: 204 counts as success, while 199 and 300 do not.
             return httpCode in 200..299
         }
    }
}
