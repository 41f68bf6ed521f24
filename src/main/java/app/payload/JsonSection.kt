package app.payload

import org.json.JSONObject

/**
 * One entry of a report. Entries are compared by value, so an unchanged batch can be recognised
 * and dropped.
 */
interface JsonSection {
    fun toJson(): JSONObject
}

data class StringEntry(val key: String, val value: String?) : JsonSection {
    override fun toJson(): JSONObject = JSONObject().put(key, value ?: JSONObject.NULL)
}

data class NamedStringList(val name: String, val values: List<String>) : JsonSection {
    override fun toJson(): JSONObject = JSONObject().put(name, org.json.JSONArray(values))
}

data class JsonEntry(val label: String, val json: JSONObject) : JsonSection {
    override fun toJson(): JSONObject = JSONObject().put(label, json)

    override fun equals(other: Any?): Boolean =
        other is JsonEntry && label == other.label && json.toString() == other.json.toString()

    override fun hashCode(): Int = 31 * label.hashCode() + json.toString().hashCode()
}
