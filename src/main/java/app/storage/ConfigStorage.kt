/*
 * Declares saving and loading of config snapshots keyed by a domain string, plus a factory that
 * builds the encrypted SharedPreferences store behind them. The factory gets or creates the master
 * key and then opens the encrypted preferences file. If either step throws, it logs the failure
 * and returns Left with a FetchException wrapping the cause. Otherwise it returns Right, holding a
 * SharedPreferencesConfigStorage over those preferences.
 */
package app.storage

import android.content.ContentValues.TAG
import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.spoc.settings.ConfigException
import app.spoc.settings.ConfigSnapshot
import app.util.Logger
import Outcomes.Either

internal interface ConfigStorage {

    fun save(domain: String, snapshot: ConfigSnapshot?)

    fun load(domain: String): ConfigSnapshot?

    object ConfigStorageFactory {

        fun create(context: Context): Either<ConfigException, ConfigStorage> {
            val spocStorage: SharedPreferences = try {
                val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

                EncryptedSharedPreferences.create(
                    "com.zallador.spocsdk.SPConfigStorage",
                    masterKey,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (e: Exception) {
                // The tag here is the imported ContentValues.TAG, not a tag owned by this storage
                // code.
                Logger.log(TAG, "Unable to initialize Spoc secure storage")
                Logger.logException(TAG, e)

                return Either.Left(ConfigException.FetchException("Spoc storage error.", e))
            }

            return Either.Right(SharedPreferencesConfigStorage(spocStorage))
        }
    }

}
