/*
 * Raw response; body is null when no stream was available to read.
 */
package app.network.ssl

data class HttpResponse(
    val body: ByteArray?,
    val httpCode: Int,
    val responseHeaders: Map<String, List<String>>
)
