/*
 * Reads key=value pairs from a URL's fragment and checks whether an http or https URL is an
 * identify link, returning tenant and session or a parse failure.
 */
package app.aqr.identify

import Outcomes.Either
import java.net.URL

fun URL.getUrlParam(key: String): String? {
    return ref?.split("&")
        ?.findParamValue(key)
}

fun URL.getSessionParam(): String? {
    return getUrlParam("s")
}

fun URL.parseIdentifyUrl(): Either<UrlParseResult, Pair<String?, String>> {
    if (protocol != "http" && protocol != "https") return Either.Left(UrlParseResult.UnrecognizedUrl)
    val key = this.getUrlParam("k") ?: return Either.Left(UrlParseResult.UnrecognizedUrl)
    if (key != "aqr") return Either.Left(UrlParseResult.UnrecognizedUrl)
    val session = this.getUrlParam("s") ?: return Either.Left(UrlParseResult.MissingParameter("Missing session ID"))
    val tenant = this.getUrlParam("t")
    return Either.Right(Pair(tenant, session))
}

private fun List<String>.findParamValue(substring: String): String? {
    map { entry ->
        val keyValue = entry.split("=")
        // Entries without '=' are skipped and the first matching key returns its value, so in
        // 'k=aqr&s=42' key 's' gives '42'.
        if (keyValue.size < 2 ) return@map
        if (keyValue[0] == substring) return keyValue[1]
    }
    return null
}
