package app.network.ssl

/**
 * Represents a TLS Version.
 **/
enum class TlsVersion {
    /**
     * Adding a constant breaks the exhaustive whens in wrapSocket and tlsVersionToString.
     */
    TLSv1_2,
    TLSv1_3,
}
