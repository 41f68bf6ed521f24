/*
 * Helpers for org.json objects: a top-level equality check, conversion from a kotlinx JsonObject,
 * and a shallow copy.
 */
package app.util

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONException
import org.json.JSONObject

internal object JsonUtils {

    fun jsonEquals(json1: JSONObject, json2: JSONObject) : Boolean
    {
        val keys1 = json1.names()
        val keys2 = json2.names()

        // names() is null for an object with no keys, so two empty objects are equal and an empty
        // one never equals a non-empty one.
        if (keys1 == null && keys2 == null) {
            return true
        }

        if (keys1 == null || keys2 == null) {
            return false
        }

        val keysLength: Int = keys1.length()

        if (keysLength != keys2.length()) {
            return false
        }

        // With equal key counts, finding every key of json1 with an equal value in json2 also
        // proves the key sets match. A missing key returns null from opt and fails the check.
        for (i in 0 until keysLength) {
            val key: String = keys1.opt(i) as String

            if (json1.opt(key) != json2.opt(key)) {
                return false
            }
        }

        return true
    }

    /**
     * Converts a kotlinx JsonObject to an org.json JSONObject. Only primitive values are copied,
     * as their string content; complex values are skipped and logged.
     */
    fun toAndroidJson(original: JsonObject) : JSONObject {
        return JSONObject().also { result ->
            for((key, value) in original) {
                if (value is JsonPrimitive) {
                    result.put(key, value.jsonPrimitive.content)
                } else {
                    Logger.log("UTILS:JsonUtils", "Unknown complex object found in JSON - $original")
                }
            }
        }
    }

    /**
     * Only top-level entries are copied, so nested objects and arrays stay shared with the
     * original.
     */
    fun shallowCopy(original: JSONObject) : JSONObject {
        val copy = JSONObject()

        val keys = original.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = original.opt(key)

            // If put throws for a value, that key is logged and left out, and copying continues
            // with the rest.
            try {
                copy.put(key, value)
            } catch (e: JSONException){
                Logger.log("UTILS:JsonUtils", "Error during JSON shallow copy creation.")
                Logger.logException("UTILS:JsonUtils", e)
            }
        }

        return copy
    }
}
