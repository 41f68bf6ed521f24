/*
 * Posts a session ID as a JSON body to the identify endpoint and returns the case ID from the
 * reply, which may be null; failures come back as IdentifyFailure.
 */
package app.aqr.identify

import Outcomes.Either
import Outcomes.map
import Outcomes.mapLeft
import api.RequestBody
import api.RequestBuilder
import api.RequestSpec
import jsend.Response
import jsend.ServiceClient

internal class IdentifyClient(aqrWidgetCommunicator: RequestBuilder) {
    private val communicator: ServiceClient = ServiceClient(aqrWidgetCommunicator)

    fun identify(sessionId: String, tenant: String?): Either<IdentifyFailure, String?> {
        val request = IdentifyRequest(sessionId)
        val body = RequestBody.JsonEncodable(request, IdentifyRequest.serializer())
        // A tenant header is sent only when a tenant is given.
        val headers = if (tenant != null) mapOf("x-tenant-id" to tenant) else null
        val res: Either<Response, String?> = communicator.request(
            "/ext/mobile/identify",
            RequestSpec.BodySpec(body),
            headers,
            null,
            IdentifyResponseData.serializer()
        ).map {
            it.first.caseId
        }
        // toBridgeModel turns each failed Response into an IdentifyFailure.
        return res.mapLeft {
            it.toBridgeModel()
        }
    }

    companion object
}
