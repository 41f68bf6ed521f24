/*
 * Keeps one TrustList as JSON in a private SharedPreferences file named after storageName, under a
 * single key from the companion. save overwrites that entry and load reads it back.
 */
package app.strings

import android.content.Context
import androidx.core.content.edit
import kotlinx.serialization.json.Json
import Outcomes.Either
import errors.UpdaterException
import keys.TrustList

class SharedPrefsTrustListStorage(context: Context, storageName: String) : TrustListStorage {

	private val preferences = context.getSharedPreferences(
		"TrustListStorage_$storageName",
		Context.MODE_PRIVATE
	)

	/**
	 * Always Right. A missing entry gives Right(null), and malformed or outdated JSON is treated as
	 * missing.
	 */
	override fun load(): Either<UpdaterException, TrustList?> =
		Either.Right(
			preferences
				.getString(StorageCompanion.storageKey, null)
				?.let {
					try {
						Json.decodeFromString(TrustList.serializer(), it)
					} catch (e: Exception) {
						null
					}
				}
		)

	/**
	 * The edit block applies asynchronously by default, but the in-memory value is updated right
	 * away, so a load right after this sees the new list.
	 */
	override fun save(trustList: TrustList) {
		preferences.edit {
			putString(StorageCompanion.storageKey, Json.encodeToString(TrustList.serializer(), trustList))
		}
	}

	companion object StorageCompanion {
		private val defaultKey = StringDecoder.decode("A89204A15265E863BAA4B2C83EFC5A48")
		private val storageKey = StringDecoder.decode("A89204A15265E863BA")
	}

}
