package app.aqr.identify

import jsend.Response

fun Response.toBridgeModel(): IdentifyFailure {
    // With no else branch, every new Response subtype must be mapped here before this compiles.
    return when (this) {
        is Response.CommunicatorExceptionResponse -> IdentifyFailure.Communicator(
            communicatorException
        )

        is Response.ExceptionResponse -> IdentifyFailure.HttpDeserialization(
            code, cause
        )

        is Response.UnsuccessResponse -> IdentifyFailure.JsendUnsuccess(
            unsuccess
        )
    }
}
