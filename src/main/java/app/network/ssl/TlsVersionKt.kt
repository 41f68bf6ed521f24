package app.network.ssl

/**
 * Extension function for converting
 * [TlsVersion] to the appropriate protocol [String].
 *
 * @return Protocol [String].
 */
fun TlsVersion.tlsVersionToString(): String {
    // These strings must match the platform protocol names exactly, or wrapSocket filters them
    // out.
    return when (this) {
        TlsVersion.TLSv1_2 -> "TLSv1.2"
        TlsVersion.TLSv1_3 -> "TLSv1.3"
    }
}
