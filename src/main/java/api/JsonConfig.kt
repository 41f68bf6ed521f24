/*
 * Shared Json instance that skips unknown keys and omits default-valued properties.
 */
package api

import kotlinx.serialization.json.Json

object JsonConfig {
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = false
        encodeDefaults = false
        useArrayPolymorphism = false
    }
}
