package app.jwk

/**
 * The JWK "kty" values the key set may hold, one per Jwk subtype.
 */
enum class KeyType {
    EC,
    RSA,
}
