/*
 * Downloads configs through the network handler and keeps them in storage by domain. updateConfig
 * asks for changes after the revision already stored, sending only SHA-256 hashes of the user and
 * device identifiers. It saves a new snapshot when the response carries both data and a revision.
 * updateConfigs runs that for each id in order and folds the statuses into one. Any Left from
 * hashing or the request ends the call at once and is returned unchanged.
 */
package app.config2

import android.util.Base64
import app.network.SpocDeviceInfo
import app.network.SpocNetworkHandler
import app.spoc.settings.ConfigException
import app.spoc.settings.ConfigId
import app.spoc.settings.ConfigSnapshot
import app.spoc.settings.JsonConfigSnapshot
import app.spoc.settings.RevisionStatus
import app.storage.ConfigStorage
import app.util.Logger
import java.security.MessageDigest
import Outcomes.Either
import Outcomes.rightOrElse

/**
 * Used only in the log lines written when hashing fails.
 */
private const val TAG = "CONTROL:" + "SpocControlImpl"

internal class ConfigCacheImpl(
    private val deviceInfo: SpocDeviceInfo,
    private val deviceID: String,
    private val configStorage: ConfigStorage,
    private val handler: SpocNetworkHandler,
) : ConfigCache {

    fun updateConfig(user: String, configId: ConfigId): Either<ConfigException, RevisionStatus> {
        // With nothing stored for the domain yet, revision 0 is sent.
        val revision = getConfig(configId.domain)?.revision ?: 0
        val hashedUser = hash(user).rightOrElse { return it }
        val hashedDeviceId = hash(deviceID).rightOrElse { return it }

        val configResponse = handler.requestConfig(
            configId.domain,
            hashedUser,
            hashedDeviceId,
            configId.version,
            revision,
            deviceInfo,
        ).rightOrElse { return it }

        val data = configResponse.data
        val responseRevision = configResponse.revision
        // A response missing either field stores nothing and reports no new revision.
        return if (data == null || responseRevision == null) {
            Either.Right(RevisionStatus.NO_NEW_REVISION)
        } else {
            val snapshot = JsonConfigSnapshot(
                configId.version,
                responseRevision,
                data
            )
            // Overwrites any snapshot stored for the domain, so the next call sends
            // responseRevision.
            putConfig(configId.domain, snapshot)
            Either.Right(RevisionStatus.NEW_REVISION_CONFIG_DOWNLOADED)
        }
    }

    fun updateConfigs(
        user: String,
        configIds: Array<ConfigId>
    ): Either<ConfigException, RevisionStatus> {
        val results = ArrayList<RevisionStatus>(configIds.size)
        // Runs one id at a time; a Left for one id skips the rest, while configs saved for earlier
        // ids stay saved. An empty array yields NO_NEW_REVISION; statuses [NO_NEW_REVISION,
        // NEW_REVISION_CONFIG_DOWNLOADED] yield NEW_REVISION_CONFIG_DOWNLOADED.
        configIds.forEach { configId -> results.add(updateConfig(user, configId).rightOrElse { return it }) }
        return selectRevision(results)
    }

    // A single downloaded config makes the whole update count as a new revision.
    private fun selectRevision(results: List<RevisionStatus>): Either.Right<RevisionStatus> {
        return Either.Right(
            if (RevisionStatus.NEW_REVISION_CONFIG_DOWNLOADED in results) {
                RevisionStatus.NEW_REVISION_CONFIG_DOWNLOADED
            } else {
                RevisionStatus.NO_NEW_REVISION
            }
        )
    }

    override fun getConfig(domain: String): ConfigSnapshot? {
        return configStorage.load(domain)
    }

    override fun putConfig(domain: String, config: ConfigSnapshot) {
        return configStorage.save(domain, config)
    }

    private companion object {
        // SHA-256 of the identifier, Base64 encoded without line wraps.
        private fun hash(value: String): Either<ConfigException, String> {
            return try {
                // toByteArray uses UTF-8, so the same identifier always hashes to the same
                // 44-character string (32 digest bytes in Base64).
                val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray())
                val hashed = Base64.encodeToString(digest, Base64.NO_WRAP)
                Either.Right(hashed)
            } catch (e: Exception) {
                Logger.log(TAG, "Error while hashing identifiers.")
                Logger.logException(TAG, e)
                // The exception is kept as the cause, and callers receive it as a Left rather than
                // a throw.
                Either.Left(ConfigException.InvalidRequestException("Error while hashing identifiers.", e))
            }
        }
    }
}
