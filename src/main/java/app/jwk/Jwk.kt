package app.jwk

import kotlinx.serialization.Serializable
import java.security.PublicKey

@Serializable
abstract class Jwk {

    /**
     * kid identifies one key among the entries of a set.
     */
    abstract val kid: String

    abstract fun toPublicKey(): PublicKey
}
