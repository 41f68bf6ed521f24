/*
 * Performs a single HTTP call over HttpURLConnection and returns its status, headers and raw body.
 * execute runs three steps in fixed order: openConnection configures TLS, timeouts, headers and
 * method; writeRequest logs, connects and sends any body; readResponse reads code, headers and
 * body. Any IOException becomes an HttpException, and once a connection exists it is disconnected
 * in the finally block. Timeouts, default headers, TLS forcing and the optional logger come from
 * the shared HttpConfig.
 */
package http

import java.io.IOException
import java.net.HttpURLConnection
import javax.net.ssl.HttpsURLConnection

class HttpCommunicator(private val config: HttpConfig) : Communicator {
    companion object {
        private val TAG = HttpCommunicator::class.java.simpleName
        /**
         * Only 200 counts as success, so a 201 or 204 is read from the error stream.
         */
        internal fun isSuccess(httpCode: Int) = httpCode == HttpURLConnection.HTTP_OK
    }

    override fun execute(request: HttpRequest): HttpResponse {
        var conn: HttpURLConnection? = null
        try {
            conn = openConnection(request)
            writeRequest(conn, request)
            return readResponse(conn)
        } catch (e: IOException) {
            throw HttpException("Error occurred during HTTP call.", e)
        } finally {
            if (conn != null) {
                config.logger?.debug(TAG, "Disconnecting...")
                conn.disconnect()
            }
        }
    }

    private fun readResponse(connection: HttpURLConnection): HttpResponse {
        config.logger?.debug(TAG, "Reading response code...")
        val code = connection.responseCode
        config.logger?.debug(TAG, "Reading response headers...")
        val headers = connection.headerFields
        config.logger?.debug(TAG, "Reading response data...")
        // Any code other than 200 is read from the error stream
        val body = (
                when {
                    // errorStream can itself be null, in which case the returned body is null.
                    isSuccess(code) && connection.doInput -> connection.inputStream
                    isSuccess(code) -> null
                    else -> connection.errorStream
                }
                )?.readBytes()
        // UTF-8 decoding is only for the log line; the response keeps the raw bytes, and a missing
        // body logs as an empty string.
        val body2Log = body?.toString(Charsets.UTF_8) ?: ""
        config.logger?.info(
            TAG, "Http Response\n\tCode: $code\n\tHeaders: $headers\n\tBody: $body2Log"
        )
        return HttpResponse(body, code, headers)
    }

    private fun openConnection(request: HttpRequest): HttpURLConnection {
        // A URL that is not http or https fails this cast with ClassCastException, which execute
        // does not wrap.
        val conn = request.url.openConnection() as HttpURLConnection
        when (conn) {
            is HttpsURLConnection -> {
                val sslContext = request.sslContext
                // Without an SSLContext the HTTPS connection keeps its default socket factory.
                if (sslContext != null) {
                    conn.sslSocketFactory = if (config.forceTls12Usage) {
                        Tls12SocketFactory(sslContext)
                    } else {
                        sslContext.socketFactory
                    }
                }
            }
            else -> {
                config.logger?.warn(TAG, "Using only http for communication with server.")
            }
        }
        // Config timeouts are in seconds; for example, timeoutConnect 15 becomes 15000 ms, and 0
        // means no timeout.
        conn.connectTimeout = config.timeoutConnect * 1000
        conn.readTimeout = config.timeoutRead * 1000
        val headers = HashMap<String?, String>()
        headers.putAll(config.headers)
        // Request headers are added after the config headers, so on a shared key the request value
        // wins, e.g. config Accept json plus request Accept xml sends xml.
        headers.putAll(request.requestHeaders ?: emptyMap())
        for ((key, value) in headers) {
            conn.setRequestProperty(key, value)
        }
        // The method has to be set before connect is called.
        conn.requestMethod = request.httpMethod.toString()
        when (request.httpMethod) {
            HttpMethod.GET -> {
                conn.doOutput = false
                conn.doInput = true
            }
            HttpMethod.POST, HttpMethod.PUT -> {
                conn.doOutput = true
                conn.doInput = true
            }
        }
        return conn
    }

    private fun writeRequest(connection: HttpURLConnection, request: HttpRequest) {
        val body = request.body
        val logBody = String(body ?: ByteArray(0), Charsets.UTF_8)
        // This logs requestProperties before connect, because HttpURLConnection throws
        // IllegalStateException if they are read after connecting.
        config.logger?.info(
            TAG, "Http Request\n\tMethod: ${connection.requestMethod}\n\tUrl: ${connection.url}\n\tHeaders: ${connection.requestProperties}\n\tBody: $logBody"
        )
        config.logger?.debug(TAG, "Connecting...")
        connection.connect()
        // GET sets doOutput to false, so a body on a GET is logged but never sent.
        if (connection.doOutput && body != null) {
            config.logger?.debug(TAG, "Sending request data...")
            val outputStream = connection.outputStream
            outputStream.write(body)
            outputStream.flush()
            outputStream.close()
        }
    }
}
