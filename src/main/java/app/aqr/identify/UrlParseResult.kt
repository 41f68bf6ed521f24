package app.aqr.identify

sealed class UrlParseResult {
    /**
     * Returned when the scheme or the k=aqr check fails, so the URL is not an identify URL at all.
     */
    object UnrecognizedUrl: UrlParseResult()
    // URL is recognized as a probable identify url,
    // but missing a crucial param
    class MissingParameter(val name: String) : UrlParseResult()
}
