/*
 * Models the request payload variants and turns each one into the bytes and content headers that
 * DefaultRequestBuilder.execute sends. toBytes picks the encoding by subtype: raw bytes as given,
 * JSON text and form maps as UTF-8, and serializable values through their serializer, with a
 * serialization failure returned as a Left. contentHeaders adds Connection close for every body,
 * plus a Content-Type for every subtype except raw Data.
 */
package api

import Outcomes.Either
import kotlin.jvm.KotlinReflectionNotSupportedError
import kotlin.text.Charsets
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Sealed class that contains different kinds request bodies, like data
 * raw data, or json stringified string, or j2ee xwww-form-url-encoded
 * form data.
 *
 */
sealed class RequestBody {
    /**
     * toBytes hands this same array to the request, not a copy.
     */
    class Data(val data: ByteArray) : RequestBody() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false

            // Arrays are compared by reference here.
            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int = data.contentHashCode()

        override fun toString(): String = "Data(data=${data.contentToString()})"
    }

    class JsonString(val json: String) : RequestBody() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is JsonString) return false

            if (json != other.json) return false

            return true
        }

        override fun hashCode(): Int = json.hashCode()

        override fun toString(): String = "JsonObject(json=$json)"
    }

    class XWwwFormUrlEncoded(val map: Map<String, String>) : RequestBody() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is XWwwFormUrlEncoded) return false

            if (map != other.map) return false

            return true
        }

        override fun hashCode(): Int = map.hashCode()

        override fun toString(): String = "XWwwFormUrlEncoded(map=$map)"
    }

    /**
     * formatJson defaults to the shared HttpUtils.json, which has encodeDefaults on, so properties
     * left at their default values still appear in the output.
     */
    class JsonEncodable<K>(
        val data: K,
        val serializer: KSerializer<K>,
        val formatJson: Json = HttpUtils.json
    ) : RequestBody() {
        fun serialize(): Either<RequestException, ByteArray> =
            try {
                // toByteArray with no argument encodes as UTF-8.
                Either.Right(formatJson.encodeToString(serializer, data).toByteArray())
            } catch (e: SerializationException) {
                Either.Left(RequestException.EncodingError("Error occurred during data serialization.", e))
            } catch (e: KotlinReflectionNotSupportedError) {
                Either.Left(RequestException.EncodingError("Kotlin-reflection not included in project.", e))
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is JsonEncodable<*>) return false

            // Two bodies are equal only when data, serializer and Json instance are each equal by
            // their own equals.
            if (data != other.data) return false
            if (serializer != other.serializer) return false
            if (formatJson != other.formatJson) return false

            return true
        }

        /**
         * Combines the three fields with the usual multiplier of 31, counting null data as 0.
         */
        override fun hashCode(): Int =
            ((data?.hashCode() ?: 0) * 31 + serializer.hashCode()) * 31 + formatJson.hashCode()

        override fun toString(): String =
            "JsonEncodable(data=$data, serializer=$serializer, formatJson=$formatJson)"
    }

    fun contentHeaders(): HashMap<String, String> =
        HashMap<String, String>().apply {
            // Set for every subtype, including Data, which gets no Content-Type.
            this["Connection"] = "close"
            when (this@RequestBody) {
                is JsonEncodable<*> -> put("Content-Type", "application/json")
                is Data -> {
                }
                is JsonString -> put("Content-Type", "application/json")
                is XWwwFormUrlEncoded -> put("Content-Type", "application/x-www-form-urlencoded")
            }
        }

    fun toBytes(): Either<RequestException, ByteArray> {
        val bytes =
            when (this) {
                is Data -> {
                    data
                }
                is JsonString -> {
                    json.toByteArray(Charsets.UTF_8)
                }
                is XWwwFormUrlEncoded -> {
                    // Form bodies reuse the query-string encoder: each key and value is
                    // URL-encoded and the pairs are joined by &, so a map of a to "x y" gives
                    // a=x+y.
                    HttpUtils.toQueryString(map).toByteArray(Charsets.UTF_8)
                }
                is JsonEncodable<*> -> {
                    // A Left from serialize is returned at once, so bytes is only assigned on
                    // success.
                    when (val result = serialize()) {
                        is Either.Right -> result.right
                        is Either.Left -> return Either.Left(result.left)
                    }
                }
            }

        return Either.Right(bytes)
    }

    /**
     * Empty companion, which lets extension functions be declared on RequestBody.Companion.
     */
    companion object
}
