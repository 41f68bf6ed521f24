package api

import Outcomes.Either
import java.nio.charset.Charset
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Optional data from an http response. It can be decoded into a certain model.
 * @param [data] actual data we got from the backend
 */
class DataResult(
    val data: ByteArray?
) {
    /**
     * Decode received ByteArray into a given model.
     * @param [formatJson] an instance of [Json] used for decoding.
     * @return [Either] a [RequestException.DecodingError] if an error
     * occurred during decoding process. Otherwise, decoded Model.
     */
    fun <K> decodeAs(
        serializer: KSerializer<K>,
        formatJson: Json = JsonConfig.json
    ): Either<RequestException.DecodingError, K> =
        try {
            // Absent data is decoded as an empty string. That runs through the same try, so any
            // failure comes back as a Left.
            val stringified = (asString() ?: "")
            Either.Right(formatJson.decodeFromString(serializer, stringified))
        } catch (e: Exception) {
            // Any Exception is caught here, not only serialization errors.
            Either.Left(RequestException.DecodingError("Error occurred during data decoding.", e))
        }

    /**
     * Returns [data] as a [String] in the given charset, UTF-8 by default,
     * or null if there is no data.
     */
    fun asString(charset: Charset = Charsets.UTF_8): String? {
        val localData = data ?: return null
        return String(localData, charset)
    }

    /**
     * Arrays are compared by content. Two null datas are equal, and null never equals non-null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataResult) return false

        if (data != null) {
            if (other.data == null) return false
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) return false

        return true
    }

    /**
     * Uses the content hash to match equals. Null data hashes to 0.
     */
    override fun hashCode(): Int {
        data?.let {
            return it.contentHashCode()
        }

        return 0
    }

    override fun toString(): String = "DataResult(data=${data?.contentToString()})"
}
