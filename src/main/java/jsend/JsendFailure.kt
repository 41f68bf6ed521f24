package jsend

/**
 * A non-success the server reported in a JSend envelope (status lemon, fail or error).
 */
interface JsendFailure

typealias Unsuccess = JsendFailure

typealias IdentifyResponse = JsendFailure
