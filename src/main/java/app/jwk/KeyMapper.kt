/*
 * Turns a JWK set into a map from each key's kid to its public key.
 */
package app.jwk

import java.security.PublicKey

internal object KeyMapper {
    fun toKeyMap(jwkSet: JwkSet): Map<String, PublicKey> {
        val keyMap = mutableMapOf<String, PublicKey>()

        jwkSet.keys.forEach { jwk ->
            val kid = jwk.kid
            // A repeated kid stops the mapping with an IllegalArgumentException.
            require(!keyMap.containsKey(kid)) { "Kid [$kid] is already used." }
            keyMap[kid] = jwk.toPublicKey()
        }

        return keyMap
    }
}
