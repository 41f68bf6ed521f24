/*
 * Holds a signed trust list's payload text and signatures, and decodes the payload from URL-safe
 * Base64 when the object is built.
 */
package keys

import android.util.Base64
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

typealias SignedTrustList = SignedTrustListData

@Serializable
data class SignedTrustListData(
    val payload: String,
    val signatures: Array<SignatureParameters>,
) {
    @Transient
    val decodedPayload: ByteArray = Base64.decode(payload, Base64.URL_SAFE or Base64.NO_WRAP)
}
