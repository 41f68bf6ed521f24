package api

import java.net.URLEncoder
import kotlinx.serialization.json.Json

/**
 * Utility class, for use in the scope of [api] package.
 */
internal object HttpUtils {

    /**
     * Unknown keys in responses are ignored. Strict parsing still rejects non-standard JSON.
     */
    val json: Json =
        Json {
            ignoreUnknownKeys = true
            isLenient = false
            encodeDefaults = true
            useArrayPolymorphism = false
        }

    /**
     * Converts a [Map] to URL-encoded query string, which is commonly used
     * in GET requests (e.g. https://google.com/search?query=kotlin)
     */
    fun toQueryString(map: Map<String, String>): String =
        map
            .entries
            .joinToString("&") {
                "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(
                    it.value,
                    "UTF-8"
                )}"
            }
}
