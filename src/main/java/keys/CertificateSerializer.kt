/*
 * Lets kotlinx.serialization carry a certificate as one string field: decoding reads the Base64
 * text and parses the bytes with the platform's X.509 CertificateFactory, and encoding writes the
 * certificate's encoded bytes as Base64.
 */
package keys

import android.util.Base64
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * An X.509 certificate as the Base64 text of its DER encoding. A malformed certificate throws
 * CertificateException.
 */
object CertificateSerializer : KSerializer<Certificate> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Certificate", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Certificate =
        CertificateFactory.getInstance("X.509")
            .generateCertificate(Base64.decode(decoder.decodeString(), Base64.DEFAULT).inputStream())

    override fun serialize(encoder: Encoder, value: Certificate) {
        // NO_WRAP keeps the text on one line, and deserialize decodes with DEFAULT, which reads
        // that form, so whatever this writes can be read back.
        encoder.encodeString(Base64.encodeToString(value.encoded, Base64.NO_WRAP))
    }
}
