/*
 * Persists a snapshot as three preference entries per domain: <domain>_VERSION, <domain>_REVISION
 * and <domain>_DATA holding the JSON text. load rebuilds a JsonConfigSnapshot from these entries.
 * It returns null when there is no data, when the version is 0, or when the text is not valid
 * JSON. save writes all three entries in one synchronous commit.
 */
package app.storage

import android.annotation.SuppressLint
import android.content.SharedPreferences
import app.spoc.settings.ConfigSnapshot
import app.spoc.settings.JsonConfigSnapshot
import app.util.Logger
import org.json.JSONException
import org.json.JSONObject

internal class SharedPreferencesConfigStorage(
    private val preferences: SharedPreferences,
) : ConfigStorage {

    override fun load(domain: String): ConfigSnapshot? {
        val versionKey = "${domain}_VERSION"
        val revisionKey = "${domain}_REVISION"
        val dataKey = "${domain}_DATA"

        val version =  preferences.getInt(versionKey, 0)
        val revision = preferences.getInt(revisionKey, 0)
        val dataString = preferences.getString(dataKey, null)

        // Version 0 is what save stores for a null snapshot, so a cleared domain reads back as
        // null even though its data entry holds text.
        return if (dataString == null || version == 0) {
            null
        } else {
            try {
                val jsonObject = JSONObject(dataString)
                JsonConfigSnapshot(version, revision, jsonObject)
            } catch (e: JSONException) {
                Logger.log(TAG, "Stored config string is not json")
                Logger.logException(TAG, e)

                null
            }
        }
    }

    @SuppressLint("ApplySharedPref")
    override fun save(domain: String, snapshot: ConfigSnapshot?) {
        val dataKey = "${domain}_DATA"
        // A null snapshot gives the text "null" here, stored alongside version 0 and revision 0.
        val dataJsonString = snapshot?.json.toString()

        val versionKey = "${domain}_VERSION"
        val version = snapshot?.version ?: 0

        val revisionKey = "${domain}_REVISION"
        val revision = snapshot?.revision ?: 0

        preferences.edit().apply {
            putString(dataKey, dataJsonString)
            putInt(revisionKey, revision)
            putInt(versionKey, version)

            // commit blocks until the write finishes, which is why the ApplySharedPref lint
            // warning is suppressed.
            commit()
        }
    }

    companion object {
        private const val TAG = "STORAGE:SpocConfigStorageImpl"
    }

}
