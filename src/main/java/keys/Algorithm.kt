package keys

import java.security.PublicKey

/**
 * The signature algorithms a trust list may name in its protected header (the JWS "alg" names),
 * each with its JCA signature name and the key algorithm it needs.
 */
enum class Algorithm(val jcaName: String, private val keyAlgorithm: String) {
    RS256("SHA256withRSA", "RSA"),
    RS384("SHA384withRSA", "RSA"),
    RS512("SHA512withRSA", "RSA"),
    ES256("SHA256withECDSA", "EC"),
    ES384("SHA384withECDSA", "EC"),
    ES512("SHA512withECDSA", "EC");

    /**
     * Whether [key] is of the kind this algorithm signs with.
     */
    operator fun invoke(key: PublicKey): Boolean = key.algorithm == keyAlgorithm
}
