/*
 * Holds a config as an org.json JSONObject together with its version and revision. Both
 * constructors pass the input through JsonUtils, one converting a kotlinx JsonObject and the other
 * a JSONObject. The json getter returns the result of JsonUtils.shallowCopy rather than the stored
 * object. Typed getters use the opt* calls, so missing keys yield defaults instead of a
 * JSONException.
 */
package app.spoc.settings

import app.util.JsonUtils
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

public class JsonConfigSnapshot : ConfigSnapshot {
    override val version: Int
    override val revision: Int

    private val data: JSONObject

    public constructor(
        version: Int,
        revision: Int,
        data: JsonObject
    ) {
        this.version = version
        this.revision = revision
        this.data = JsonUtils.toAndroidJson(data)
    }

    public constructor(
        version: Int,
        revision: Int,
        data: JSONObject
    ) {
        this.version = version
        this.revision = revision
        this.data = JsonUtils.shallowCopy(data)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class check rejects subclasses, so a subclass instance never equals a plain
        // JsonConfigSnapshot, even with identical fields.
        if (other !is JsonConfigSnapshot || this::class != other::class) return false

        if (version != other.version) return false
        if (revision != other.revision) return false
        if (!JsonUtils.jsonEquals(data, other.data)) return false

        return true
    }

    /**
     * Equal snapshots share version and revision and so always get the same hash; for example,
     * version 3 and revision 5 give 3*31+5 = 98.
     */
    override fun hashCode(): Int {
        // Contents are left out because jsonEquals compares by value and JSONObject hashes by identity.
        return version * 31 + revision
    }

    override fun getFlag(key: String) = getBoolean(key, false)
    override fun getInt(key: String) = getIntOrDefault(key, 0)
    /**
     * Passing null as the fallback makes a missing key come back as null rather than as an empty
     * string.
     */
    override fun getOptString(key: String) = data.optString(key, null)

    /**
     * optInt also coerces numeric strings and doubles, so "7" or 7.9 both give 7.
     */
    public fun getIntOrDefault(key: String, defaultValue: Int): Int =
        data.optInt(key, defaultValue)

    /**
     * optBoolean accepts a boolean or the strings "true" and "false" in any case; anything else
     * yields defaultValue.
     */
    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        data.optBoolean(key, defaultValue)

    override fun getString(key: String, defaultValue: String): String =
        getOptString(key) ?: defaultValue

    override val json: JSONObject
        get() = JsonUtils.shallowCopy(data)
}
