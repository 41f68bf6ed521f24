/*
 * Pairs the server certificates, serialized through CertificateSerializer, with a version number,
 * and compares two lists by array contents and version.
 */
package keys

import java.security.cert.Certificate
import kotlinx.serialization.Serializable

@Serializable
data class TrustList(
    val serverCertificates: Array<@Serializable(with = CertificateSerializer::class) Certificate>,
    val version: Int,
) {

    /**
     * A list counts as empty when it has no certificates, whatever its version.
     */
    fun isEmpty(): Boolean = this.serverCertificates.size == 0

    // Certificates are compared by content, not by array identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrustList) return false
        if (!serverCertificates.contentEquals(other.serverCertificates)) return false
        return version == other.version
    }

    /**
     * Uses the same content-based fields as equals, so equal lists get equal hash codes.
     */
    override fun hashCode(): Int = serverCertificates.contentHashCode() * 31 + version
}
