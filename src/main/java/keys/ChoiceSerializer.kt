/*
 * Reads a JSON object and returns the matching Jwk subtype: deserialize takes one string field as
 * the KeyType name, then passes the whole object's text to the EC or RSA parser. If that parser
 * returns Left, its error is thrown. serialize writes the key's fields with Jwk.writeFields inside
 * one structure.
 */
package keys

import app.jwk.Jwk
import app.jwk.JwkEc
import app.jwk.JwkRsa
import app.jwk.KeyType
import app.strings.decode
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import Outcomes.Either

/**
 * Deserializes a [Jwk] as its concrete subtype, chosen by the [KeyType] read from the JSON object.
 */
object ChoiceSerializer : KSerializer<Jwk> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("B6971A994350F2".decode(), PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Jwk {
        val jsonObject = decoder.decodeSerializableValue(JsonObject.serializer())
        // KeyType.valueOf throws if the field's text names no KeyType, and the cast throws if the
        // field is absent or not a primitive.
        return when (KeyType.valueOf((jsonObject["979408".decode()] as JsonPrimitive).content)) {
            KeyType.EC -> when (val result = JwkEc.deserialize2(jsonObject.toString())) {
                is Either.Left -> throw result.value
                is Either.Right -> result.value
            }
            KeyType.RSA -> when (val result = JwkRsa.deserialize4(jsonObject.toString())) {
                is Either.Left -> throw result.value
                is Either.Right -> result.value
            }
        }
    }

    override fun serialize(encoder: Encoder, value: Jwk) =
        encoder.beginStructure(descriptor).run {
            Jwk.writeFields(value, this, descriptor)
            endStructure(descriptor)
        }
}
