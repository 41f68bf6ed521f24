package app.network.ssl

import api.RequestException
import Outcomes.Either

/**
 * Interface for sending http requests and receiving http responses.
 */
interface HttpCommunicator {
    /**
     * Mutable, and each send reads its current value.
     */
    var config: HttpConfig

    /**
     * Send http request to server and receive http response.
     */
    fun send(request: HttpRequest): Either<RequestException, HttpResponse>
}
