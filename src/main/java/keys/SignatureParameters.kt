/*
 * Holds a signature with its Base64url protected header and decodes that header into KeyInfo2 when
 * the object is built.
 */
package keys

import android.util.Base64
import api.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class SignatureParameters(
	@SerialName("protected")
	val protectedData: String,
	@Serializable(with = SignatureSerializer::class)
	val signature: ByteArray
) {

	/**
	 * This runs in the initializer, so a header that is not valid Base64url or KeyInfo2 JSON makes
	 * construction or deserialization throw.
	 */
	@Transient
	val keyInfo: KeyInfo2 = JsonConfig.json.decodeFromString(
		KeyInfo2.serializer(),
		String(
			Base64.decode(protectedData, Base64.NO_WRAP or Base64.URL_SAFE),
			Charsets.UTF_8
		)
	)

	/**
	 * ByteArray equality compares references, so the signature bytes are compared by content.
	 * hashCode uses contentHashCode so that it agrees with this.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is SignatureParameters) return false

		if (protectedData != other.protectedData) return false
		if (!signature.contentEquals(other.signature)) return false

		return true
	}

	override fun hashCode(): Int {
		var result = protectedData.hashCode()
		result = 31 * result + signature.contentHashCode()
		return result
	}

	override fun toString(): String {
		return "SignatureParameters(protected=$protectedData, signature=${signature.contentToString()})"
	}

}
