/*
 * These are the failure cases that ServiceClient.request returns on its Left side.
 */
package jsend

import api.RequestException

sealed class Response {
    class CommunicatorExceptionResponse(val communicatorException: RequestException) : Response()
    /**
     * Used when a decoding step fails, with the HTTP code of the reply.
     */
    class ExceptionResponse(val code: Int, val cause: Exception) : Response()
    class UnsuccessResponse(val unsuccess: Unsuccess) : Response()
}
