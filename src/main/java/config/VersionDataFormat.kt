/*
 * Selects which version-response serializer TrustListRepositoryImpl gives its client.
 */
package config

enum class VersionDataFormat {
    PLAIN_INT,
    SIMPLE_JSON,
}
