/*
 * Pairs a request body with its HTTP method, which is POST for BodySpec.
 */
package api

import app.network.ssl.HttpMethod

internal sealed class RequestSpec(val body: RequestBody, val method: HttpMethod) {
    class BodySpec(body: RequestBody) : RequestSpec(body, HttpMethod.Post)
}
