/*
 * Failure kinds for an identify call: request error, body decoding error with HTTP code, or JSend
 * failure.
 */
package app.aqr.identify

import api.RequestException
import jsend.JsendFailure

sealed class IdentifyFailure {
    data class Communicator(val cause: RequestException) : IdentifyFailure()
    data class HttpDeserialization(val code: Int, val cause: Exception) : IdentifyFailure()
    data class JsendUnsuccess(val unsuccess: JsendFailure) : IdentifyFailure()
}
