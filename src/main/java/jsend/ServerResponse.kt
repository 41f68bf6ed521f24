/*
 * Models a response as a sealed hierarchy whose subtype is chosen by serial name: success, lemon,
 * fail or error. Only Success keeps its payload as raw JSON, which decodeData later turns into a
 * caller-chosen type, returning an Either instead of throwing.
 */
package jsend

import Outcomes.Either
import api.RequestException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * This class represents jsend documents such as success or fail.
 */
@Serializable
@SerialName("com.zallador.network.jsend.ServerResponse")
sealed class ServerResponse {
    @Serializable
    @SerialName("success")
    data class Success(val status: String, val data: JsonElement) : ServerResponse() {
        /**
         * Decodes the stored JSON with the given serializer; the format defaults to
         * ServerJson.json, so unknown keys are ignored.
         */
        fun <T> decodeData(
            serializer: KSerializer<T>,
            format: Json = ServerJson.json
        ): Either<RequestException.DecodingError, T> {
            return try {
                Either.Right(format.decodeFromJsonElement(serializer, data))
            } catch (e: SerializationException) {
                // Only SerializationException is mapped to Left; other exception types still
                // propagate to the caller.
                Either.Left(RequestException.DecodingError("Deserialization error - Invalid data format or passed wrong serializer", e))
            }
        }
    }

    @Serializable
    @SerialName("lemon")
    data class Lemon(val status: String, val data: ErrorObject) : ServerResponse()

    @Serializable
    @SerialName("fail")
    data class Fail(val status: String, val data: ErrorObject) : ServerResponse()

    @Serializable
    @SerialName("error")
    data class Error(val status: String, val data: ErrorObject) : ServerResponse()
}
