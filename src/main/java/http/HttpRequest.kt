/*
 * Describes one outgoing call; a null body, header map or SSLContext adds nothing.
 */
package http

import java.net.URL
import javax.net.ssl.SSLContext

data class HttpRequest(
    val url: URL,
    val httpMethod: HttpMethod,
    val body: ByteArray?,
    val requestHeaders: Map<String, String>?,
    val sslContext: SSLContext?
)
