/*
 * A list of keys in which each element goes through ChoiceSerializer.
 */
package app.jwk

import app.strings.SslSupport
import keys.ChoiceSerializer
import kotlinx.serialization.Serializable

@Serializable
data class JwkSet(val keys: List<@Serializable(ChoiceSerializer::class) Jwk>) {
    companion object {
        fun deserialize3(s: String) = SslSupport.decodeResult(serializer(), s)
    }
}
