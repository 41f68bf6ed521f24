/*
 * Read-only view of one config version and revision, exposing the raw JSON plus typed getters
 * where absent keys fall back to a default or null.
 */
package app.spoc.settings

import org.json.JSONObject

public interface ConfigSnapshot {
    public val version: Int
    public val revision: Int

    public val json: JSONObject

    public fun getFlag(key: String): Boolean
    public fun getInt(key: String): Int
    public fun getOptString(key: String): String?
    public fun getBoolean(key: String, defaultValue: Boolean): Boolean
    public fun getString(key: String, defaultValue: String): String
}
