package app.aqr.identify

import jsend.Response

fun Response.toBridgeModel(): IdentifyFailure {
    // With no else branch, every new Response subtype must be mapped here before this compiles.
    return when (this) {
        is Response.CommunicatorExceptionResponse -> IdentifyFailure.CommunicatorError(
            communicatorException
        )

        is Response.ExceptionResponse -> IdentifyFailure.HttpDeserializationError(
            code, cause
        )

        is Response.UnsuccessResponse -> IdentifyFailure.JsendUnsuccessError(
            unsuccess
        )
    }
}
