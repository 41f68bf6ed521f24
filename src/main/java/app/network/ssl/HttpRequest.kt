/*
 * One outgoing request; a null sslContext keeps the connection's default socket factory.
 */
package app.network.ssl

import java.net.URL
import javax.net.ssl.SSLContext

data class HttpRequest(
    val url: URL,
    val httpMethod: HttpMethod,
    val body: ByteArray?,
    val requestHeaders: Map<String, String>?,
    val sslContext: SSLContext?,
)
