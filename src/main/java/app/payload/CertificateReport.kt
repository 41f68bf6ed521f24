package app.payload

import android.util.Base64
import org.json.JSONObject
import java.security.MessageDigest
import java.security.cert.X509Certificate

/**
 * A certificate reported under a prefix: its subject, issuer, serial number, validity end and the
 * Base64 SHA-256 digest of its encoding.
 */
data class CertificateReport(val prefix: String, val certificate: X509Certificate) : JsonSection {
    override fun toJson(): JSONObject {
        val digest = MessageDigest.getInstance("SHA-256").digest(certificate.encoded)
        return JSONObject().put(
            prefix,
            JSONObject()
                .put("subject", certificate.subjectX500Principal.name)
                .put("issuer", certificate.issuerX500Principal.name)
                .put("serial", certificate.serialNumber.toString(16))
                .put("notAfter", certificate.notAfter.time)
                .put("sha256", Base64.encodeToString(digest, Base64.NO_WRAP))
        )
    }
}
