/*
 * Raw result of a call; a header key can be null, as in headerFields.
 */
package http

data class HttpResponse(
    val body: ByteArray?,
    val httpCode: Int,
    val responseHeaders: Map<String?, List<String>?>
)
