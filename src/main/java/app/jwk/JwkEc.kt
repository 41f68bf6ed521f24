/*
 * Turns an elliptic-curve JWK into a PublicKey. The curve parameters come from a key pair
 * generated on the curve named by crv. The x and y coordinates are base64url-decoded, and a
 * KeyFactory joins them into the key.
 */
package app.jwk

import android.util.Base64
import app.strings.SslSupport
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import kotlinx.serialization.Serializable

@Serializable
class JwkEc(
    override val kid: String,
    val kty: String,
    val crv: String,
    val x: String,
    val y: String
) : Jwk() {

    override fun toPublicKey(): PublicKey {
        // A throwaway key pair on the named curve supplies the curve parameters.
        val kpg = KeyPairGenerator.getInstance(kty).apply {
            // crv must be a curve name the provider knows, or initialize throws.
            initialize(ECGenParameterSpec(crv))
        }
        // Only the curve parameters are kept; the generated key pair is thrown away.
        val params = (kpg.generateKeyPair().public as ECPublicKey).params

        // Signum 1 reads the big-endian bytes as unsigned, so a leading byte of 0x80 still gives a
        // positive coordinate.
        val pointX = BigInteger(1, Base64.decode(x, Base64.URL_SAFE or Base64.NO_WRAP))
        val pointY = BigInteger(1, Base64.decode(y, Base64.URL_SAFE or Base64.NO_WRAP))

        val f = KeyFactory.getInstance(kty)
        val publicKeySpec = ECPublicKeySpec(ECPoint(pointX, pointY), params)
        return f.generatePublic(publicKeySpec)
    }

    companion object {
        fun deserialize2(s: String) =
            SslSupport.decodeResult(serializer(), s)
    }
}
