package jsend

import kotlinx.serialization.json.Json

/**
 * Default instance of [Json], which matches servers response structure.
 */
object ServerJson {
    /**
     * The "status" field picks the ServerResponse subtype; extra fields are skipped.
     */
    val json = Json {
        classDiscriminator = "status"
        ignoreUnknownKeys = true
        encodeDefaults = false
    }
}
