/*
 * Requests configuration in a fixed order: it builds the request object and optional Authorization
 * header, posts JSON to "/config", then decodes either the success body or the server error body.
 * Each step returns Either, and the first Left is returned unchanged, so later steps never run
 * after a failure. Transport and decoding failures become NotInitializedException. An HMAC failure
 * becomes InvalidRequestException, and a decodable non-success reply becomes ServerErrorException.
 */
package app.network

import Outcomes.Either
import Outcomes.Either.Left
import Outcomes.Either.Right
import api.ApiResult
import api.DataResult
import api.RequestBody
import api.RequestBuilder
import app.network.ssl.HttpMethod
import app.spoc.settings.ConfigException
import app.spoc.settings.ServerErrorInfo
import app.util.Logger
import kotlinx.serialization.json.Json
import javax.crypto.Mac
import javax.crypto.SecretKey

/**
 * The Authorization header is sent only when both authHeaderAlg and authHeaderKey are non-null.
 */
internal class SpocNetworkHandlerImpl(
    private val communicator: RequestBuilder,
    private val authHeaderAlg: String?,
    private val authHeaderKey: SecretKey?
) : SpocNetworkHandler {


    override fun requestConfig(
        domain: String,
        user: String,
        device: String,
        backendTimeout: Int,
        retryTimeout: Int,
        deviceInfo: SpocDeviceInfo
    ): Either<ConfigException, SpocConfigResponse> {
        val requestObj = SpocConfigRequest(domain, user, device, backendTimeout, retryTimeout, deviceInfo)
        // Headers are computed before any network call, so an HMAC failure is returned without
        // contacting the server.
        val headers = when (val authHeaders = buildAuthHeaders(user, device)) {
            is Left -> return authHeaders
            is Right -> authHeaders.right
        }
        val httpResponse = when (val response = postConfig(requestObj, headers)) {
            is Left -> return response
            is Right -> response.right
        }
        // isSuccess alone chooses the decoder: success bodies are decoded as SpocConfigResponse
        // and all other replies as SpocServerErrorResponse.
        return when {
            httpResponse.isSuccess -> parseResponse(httpResponse.data)
            else -> parseServerError(httpResponse)
        }
    }

    /* Request config from the Spoc server */
    private fun postConfig(requestObj: SpocConfigRequest, authHeaders: Map<String, String>) : Either<ConfigException, ApiResult> {
        val body = RequestBody.JsonString(Json.encodeToString(SpocConfigRequest.serializer(), requestObj))
        // The body and headers are set on the shared builder, so they must be in place before
        // execute is called.
        communicator.withBody(body)
        communicator.withHeaders(authHeaders)
        // The path is passed without a host, so the builder must already know the server base.
        val httpResponse = when (val response = communicator.execute("/config", HttpMethod.Post)) {
            is Left -> return errorResult("Communicator network call returned error", response.left)
            is Right -> response.right
        }
        return Right(httpResponse)
    }

    /* Compute headers including Authorization header */
    private fun buildAuthHeaders(user: String, device: String) : Either<ConfigException, Map<String, String>> {
        return if (authHeaderAlg != null && authHeaderKey != null) {
            // The MAC input is the user and device joined with no separator, encoded as UTF-8
            // bytes.
            val payload = "$user$device".toByteArray()
            val mac = when (val hmac = computeHmac(authHeaderAlg, authHeaderKey, payload)) {
                is Left -> return Left(hmac.left)
                is Right -> hmac.right
            }
            // The header value is the hex text of the raw MAC, with no scheme prefix.
            Right(mapOf(AUTHORIZATION_KEY to bytesToHex(mac)))
        } else {
            Right(emptyMap<String, String>())
        }
    }

    /**
     * Exceptions from Mac.getInstance (unknown algorithm), init (unsuitable key) or doFinal are
     * all caught here and turned into a Left.
     */
    private fun computeHmac(algorithm: String, key: SecretKey, data: ByteArray) : Either<ConfigException, ByteArray> =
        try {
            Right(with(Mac.getInstance(algorithm)) {
                init(key)
                doFinal(data)
            })
        } catch (e: Exception) {
            Logger.log(TAG, "Error during Authorization header computation.")
            Logger.logException(TAG, e)
            Left(ConfigException.InvalidRequestException ("Error during Authorization header computation.", e))
        }

    private fun parseServerError(httpResponse: ApiResult) : Left<ConfigException> {
        // When the error body cannot be decoded, the logged message includes the raw body as
        // UTF-8, or "null" when there is no body.
        val serverError = when (val deserializedServerError = httpResponse.data.decodeAs(SpocServerErrorResponse.serializer())) {
            is Left -> {
                val message = "Cannot deserialize server error response: ${httpResponse.data.data?.toString(Charsets.UTF_8)}"
                Logger.log(TAG, message)
                Logger.logException(TAG, deserializedServerError.left)
                return errorResult(message, deserializedServerError.left)
            }
            is Right -> deserializedServerError.right
        }
        // Keeps the HTTP status code with the decoded error, so callers can tell why the server
        // refused.
        val errorInfo = ServerErrorInfo(httpResponse.httpCode, serverError)
        Logger.log(TAG, "Spoc server error response received.")
        return Left(ConfigException.ServerErrorException("Spoc server error.", null, errorInfo))
    }

    private fun parseResponse(dataResult: DataResult) : Either<ConfigException, SpocConfigResponse> {
        val config = when (val deserializedConfig = dataResult.decodeAs(SpocConfigResponse.serializer())) {
            is Left -> {
                // The raw body is included in the message so the bad payload shows up in logs and
                // in the exception.
                val message = "Cannot deserialize server response: ${dataResult.data?.toString(Charsets.UTF_8)}"
                Logger.log(TAG, message)
                Logger.logException(TAG, deserializedConfig.left)
                return errorResult(message, deserializedConfig.left)
            }
            is Right -> deserializedConfig.right
        }
        return Right(config)
    }

    /**
     * Used for transport and deserialization failures, so they are reported with the same
     * exception type as an uninitialized configuration.
     */
    private fun errorResult(message: String, e: Throwable): Left<ConfigException> = Left(ConfigException.NotInitializedException(message, e))


    companion object {
        // Used as the logging tag for every Logger call in this class.
        private const val TAG = "NETWORK:SpocNetworkHandlerImpl"
        // Used as the only header key added by buildAuthHeaders.
        private const val AUTHORIZATION_KEY = "Authorization"

        // Each byte as signed base-16 number, without padding or separators
        private fun bytesToHex(bytes: ByteArray): String =
            if (bytes.isEmpty()) {
                ""
            } else {
                bytes.joinToString("") { it.toString(16) }
            }
    }

}
