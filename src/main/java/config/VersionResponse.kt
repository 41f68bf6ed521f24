/*
 * Serializable holder of a single integer version, whose equality and hashing depend only on that
 * number.
 */
package config

import kotlinx.serialization.Serializable

@Serializable
class VersionResponse(val version: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VersionResponse) return false

        return version == other.version
    }

    override fun hashCode(): Int = version.hashCode()

    override fun toString(): String = "VersionResponse(version=$version)"
}
