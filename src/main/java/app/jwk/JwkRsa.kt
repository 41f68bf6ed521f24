/*
 * Rebuilds an RSA public key from the JWK modulus n and exponent e. Both are unpadded base64url
 * strings, placed in an RSAPublicKeySpec and passed to a KeyFactory.
 */
package app.jwk

import android.util.Base64
import app.strings.SslSupport
import java.math.BigInteger
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.RSAPublicKeySpec
import kotlinx.serialization.Serializable

@Serializable
data class JwkRsa(
    override val kid: String,
    val kty: String,
    private val n: String,
    private val e: String
) : Jwk() {
    override fun toPublicKey(): PublicKey {
        // Signum 1 treats the bytes as unsigned, so a modulus whose first byte is 0x80 or higher
        // stays positive.
        val modulus = BigInteger(1, Base64.decode(n, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
        val exponent = BigInteger(1, Base64.decode(e, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
        val publicKeySpec = RSAPublicKeySpec(modulus, exponent)
        // kty must name an algorithm KeyFactory supports, such as "RSA", or getInstance throws
        // NoSuchAlgorithmException.
        val factory = KeyFactory.getInstance(kty)
        return factory.generatePublic(publicKeySpec)
    }

    companion object {
        fun deserialize4(s: String) = SslSupport.decodeResult(serializer(), s)
    }
}
