/*
 * Abstract base for JSON Web Keys: each subtype holds a key id and rebuilds a java.security
 * PublicKey from its string fields. writeFields picks the serializer from the runtime type, JwkEc
 * or JwkRsa, and writes it as element 0. Any other subtype throws IllegalArgumentException.
 */
package app.jwk

import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import java.security.PublicKey

@Serializable
abstract class Jwk {

    abstract val kid: String

    /**
     * Both shown subtypes look up their KeyFactory by the key's own kty string.
     */
    abstract fun toPublicKey(): PublicKey

    companion object {
        /**
         * Writes the key through its subtype's own serializer, as the single element of
         * [descriptor].
         */
        fun writeFields(value: Jwk, output: CompositeEncoder, descriptor: SerialDescriptor) {
            when (value) {
                is JwkEc -> output.encodeSerializableElement(descriptor, 0, JwkEc.serializer(), value)
                is JwkRsa -> output.encodeSerializableElement(descriptor, 0, JwkRsa.serializer(), value)
                else -> throw IllegalArgumentException("Unsupported key type: ${value::class.java.name}")
            }
        }
    }
}
