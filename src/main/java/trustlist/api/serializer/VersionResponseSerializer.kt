/*
 * Custom serializer that maps VersionResponse to a single primitive value instead of a structured
 * object.
 */
package trustlist.api.serializer

import config.VersionResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class VersionResponseSerializer : KSerializer<VersionResponse> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("VersionResponse", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): VersionResponse {
        // Reads the whole value as one integer, so an input of 7 yields VersionResponse(7).
        return VersionResponse(decoder.decodeInt())
    }

    override fun serialize(encoder: Encoder, value: VersionResponse) {
        // Writes the version as its decimal string, so version 7 encodes as "7".
        encoder.encodeString(value.version.toString())
    }
}
