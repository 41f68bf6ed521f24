/*
 * Sends one request through the held RequestBuilder and turns the reply into an Either. Right
 * pairs the decoded payload with the response headers, and Left holds a Response saying which
 * stage failed. Decoding runs in two stages: first the whole body as a ServerResponse envelope,
 * then the inner data with the caller's serializer, for Success only.
 */
package jsend

import Outcomes.Either
import api.RequestBuilder
import api.RequestSpec
import kotlinx.serialization.KSerializer

internal class ServiceClient(private val communicator: RequestBuilder) {
    private fun unsuccessResult(status: ResponseStatus, detail: ErrorDetail): Either.Left<Response.UnsuccessResponse> =
        Either.Left(Response.UnsuccessResponse(UnsuccessResult(status, detail)))

    fun <T> request(
        servicePath: String,
        method: RequestSpec,
        headers: Map<String, String>?,
        queryParams: Map<String, String>?,
        serializer: KSerializer<T>
    ): Either<Response, Pair<T, Map<String, List<String>>>> {
        // A null map or body skips that setter, and every setter runs before execute sends the
        // request.
        headers?.let { communicator.withHeaders(it) }
        queryParams?.let { communicator.withQueryItems(it) }
        method.body?.let { communicator.withBody(it) }
        // Make the request to the server
        val result = communicator.execute(servicePath, method.method)
        // A transport failure returns at once, before any JSON is read.
        val apiResult = when (result) {
            is Either.Left -> return Either.Left(Response.CommunicatorExceptionResponse(result.value))
            is Either.Right -> result.value
        }
        val json = ServerJson.json
        // An envelope that fails to parse is reported with the HTTP code the server returned.
        val rawData = when (val parsed = apiResult.data.decodeAs(ServerResponse.serializer(), json)) {
            is Either.Left -> return Either.Left(
                Response.ExceptionResponse(apiResult.httpCode, parsed.value as Exception)
            )
            is Either.Right -> parsed.value
        }
        // Lemon, Fail and Error each map to an UnsuccessResponse with the matching status and the
        // server's error detail.
        return when (rawData) {
            is ServerResponse.Success -> when (val decoded = rawData.decodeData(serializer)) {
                is Either.Left -> Either.Left(
                    Response.ExceptionResponse(apiResult.httpCode, decoded.value as Exception)
                )
                is Either.Right -> Either.Right(decoded.value to apiResult.responseHeaders)
            }
            is ServerResponse.Lemon -> unsuccessResult(ResponseStatus.lemon, rawData.data.error)
            is ServerResponse.Fail -> unsuccessResult(ResponseStatus.fail, rawData.data.error)
            is ServerResponse.Error -> unsuccessResult(ResponseStatus.error, rawData.data.error)
        }
    }
}
