/*
 * Wraps an HTTP response, copying its body, status and headers when built, and decodes the body as
 * JSON with a given serializer.
 */
package app.rest

import http.HttpCommunicator
import http.HttpResponse
import java.io.UnsupportedEncodingException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

data class RestResult(
    private val httpResponse: HttpResponse
) {

    val body: ByteArray? = httpResponse.body
    val statusCode: Int = httpResponse.httpCode
    // The status line (null key) and null values are left out.
    val headers: Map<String, List<String>> = httpResponse.responseHeaders.entries
        .filter { it.key != null && it.value != null }.associate { it.key!! to it.value!! }
    /**
     * Read from the response on each access, not stored.
     */
    val isSuccess: Boolean
        get() = HttpCommunicator.isSuccess(httpResponse.httpCode)

    @Throws(RestException::class)
    fun <K> decodeBody(serializer: KSerializer<K>): K = try {
        // A null body decodes as an empty string, which fails. Decoding errors are
        // IllegalArgumentException subtypes, so they come out as RestException.
        Json.decodeFromString(serializer, body?.toString(Charsets.UTF_8) ?: "")
    } catch (e: UnsupportedEncodingException) {
        fail(e)
    } catch (e: IllegalArgumentException) {
        fail(e)
    }

    @Throws(RestException::class)
    private fun fail(e: Throwable): Nothing {
        throw RestException("Error occurred during data decoding.", e)
    }
}
