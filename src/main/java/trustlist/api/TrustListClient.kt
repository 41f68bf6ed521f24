package trustlist.api

import app.rest.RestClient
import app.rest.RestException
import app.rest.RestResult
import config.VersionResponse
import errors.UpdaterException
import http.HttpMethod
import keys.SignedTrustList
import kotlinx.serialization.KSerializer
import Outcomes.Either

/**
 * The implementation of [TrustListApi] that sends HTTP requests
 * using the given [RestClient] implementation.
 *
 * @property [restCommunicator] rest client for HTTP requests.
 * @property [trustListEndpoint] server endpoint for fetching the signed trust list.
 * @property [versionEndpoint] server endpoint for fetching the trust list version.
 * @property [versionSerializer] serializer for handling [VersionResponse] objects.
 * @property [signedDataSerializer] serializer for handling [SignedTrustList] objects.
 * @property [externalHeaders] configuration headers that will be sent with each request.
 */
class TrustListClient(
    private val restCommunicator: app.rest.RestClient,
    private val versionEndpoint: String,
    private val trustListEndpoint: String,
    private val versionSerializer: KSerializer<VersionResponse>,
    private val signedDataSerializer: KSerializer<SignedTrustList>,
    private var externalHeaders: Map<String, String>?,
) : TrustListApi {

    /**
     * Fetches data from a server and returns an [Either] describing the outcome.
     *
     * @param [url] The URL to fetch data from.
     * @return [Right] containing the [RestResult] when the request succeeds
     * or [Left] containing a [NetworkException] when it fails.
     */
    private fun fetchResponse(url: String): Either<UpdaterException, RestResult> {
        return try {
            // GET with no request body; the same externalHeaders go with every call, and may be
            // null.
            val result = restCommunicator.execute(url, null, externalHeaders, HttpMethod.GET)
            if (result.isSuccess) {
                Either.Right(result)
            } else {
                // A failed status becomes a NetworkException that carries the code and the body as
                // UTF-8 text. A 500 with no body gives "code: 500, data: ".
                val message = ("Call to a server failed., code: " + result.statusCode +
                        ", data: " + String(result.body ?: ByteArray(0), Charsets.UTF_8))
                Either.Left(UpdaterException.NetworkException(message = message))
            }
        } catch (e: Exception) {
            // Any exception thrown while sending, not just a failed status, becomes a
            // NetworkException, and the original is kept as its cause.
            Either.Left(UpdaterException.NetworkException(message = "Call to a server failed.", cause = e))
        }
    }

    /**
     * Fetches the trust list from the backend and retrieves it as [SignedTrustList] object.
     * @return The [Either] with [UpdaterException] when failure and [SignedTrustList] body in case of success.
     */
    override fun getTrustList(): Either<UpdaterException, SignedTrustList> {
        // Left is rebuilt rather than passed through because its right-hand type differs from the
        // RestResult that fetchResponse returns.
        return when (val response = fetchResponse(trustListEndpoint)) {
            is Either.Left -> Either.Left(response.value)
            is Either.Right -> try {
                Either.Right(response.value.decodeBody(signedDataSerializer))
            } catch (t: RestException) {
                Either.Left(UpdaterException.ParseException(message = "Trustlist was not retrieved from the backend.", cause = t))
            }
        }
    }

    /**
     * Fetches the current trust list version from the backend and retrieves it as [Int].
     * @return The [Either] with [UpdaterException] when failure and [Int] value in case of success.
     */
    override fun getVersion(): Either<UpdaterException, Int> {
        return when (val response = fetchResponse(versionEndpoint)) {
            is Either.Left -> Either.Left(response.value)
            is Either.Right -> try {
                // Only the version number is returned; the rest of VersionResponse is dropped.
                Either.Right(response.value.decodeBody(versionSerializer).version)
            } catch (t: RestException) {
                Either.Left(UpdaterException.ParseException(message = "Version was not retrieved from the backend.", cause = t))
            }
        }
    }
}
