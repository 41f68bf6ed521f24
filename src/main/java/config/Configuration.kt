/*
 * Immutable settings for reaching the trust-list server: the update strategy, the server address,
 * the HTTP settings, the version and trust-list endpoints, the version data format and optional
 * client key managers. Equality, hashing and the text form all cover every property, and the
 * credentials array is compared and printed by its content.
 */
package config

import app.strings.UpdateStrategy
import http.HttpConfig
import javax.net.ssl.KeyManager

class Configuration internal constructor(
    val strategy: UpdateStrategy,
    val serverAddress: String,
    val httpConfiguration: HttpConfig,
    val versionEndpoint: String,
    val trustListEndpoint: String,
    val versionDataFormat: VersionDataFormat,
    val credentials: Array<KeyManager>?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Configuration) return false

        if (strategy != other.strategy) return false
        if (serverAddress != other.serverAddress) return false
        if (httpConfiguration != other.httpConfiguration) return false
        if (versionEndpoint != other.versionEndpoint) return false
        if (trustListEndpoint != other.trustListEndpoint) return false
        if (versionDataFormat != other.versionDataFormat) return false
        // Arrays compare by identity with ==, so contentEquals compares their elements instead,
        // and two null arrays count as equal.
        return credentials.contentEquals(other.credentials)
    }

    /**
     * Combines the same properties as equals, in the same order, with the usual multiplier of 31,
     * so equal configurations get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = strategy.hashCode()
        result = 31 * result + serverAddress.hashCode()
        result = 31 * result + httpConfiguration.hashCode()
        result = 31 * result + versionEndpoint.hashCode()
        result = 31 * result + trustListEndpoint.hashCode()
        result = 31 * result + versionDataFormat.hashCode()
        // Hashes the key managers by content so that it agrees with contentEquals above, and a
        // null array contributes 0.
        result = 31 * result + (credentials?.contentHashCode() ?: 0)
        return result
    }

    /**
     * contentToString lists the key managers rather than the array's identity hash, and a null
     * array prints as null.
     */
    override fun toString(): String =
        "Configuration(" +
            "strategy=" +
            strategy +
            ", " +
            "serverAddress=" +
            serverAddress +
            ", " +
            "httpConfiguration=" +
            httpConfiguration +
            ", " +
            "versionEndpoint=" +
            versionEndpoint +
            ", " +
            "trustListEndpoint=" +
            trustListEndpoint +
            ", " +
            "versionDataFormat=" +
            versionDataFormat +
            ", " +
            "credentials=" +
            credentials.contentToString() +
            ")"
}
