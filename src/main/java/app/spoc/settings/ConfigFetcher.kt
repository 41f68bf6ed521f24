/*
 * Starts revision checks for one or more configs and routes failures to the listener instead of
 * throwing them. The single-config and domain helpers both narrow down to fetchConfigs, which
 * calls RevisionChecker.checkRevision. The companion assembles the same chain as ConfigClient
 * (version name, storage, network handler, cache) and then wraps the cache in a RevisionChecker,
 * so SpocSettings.setup has to be called first.
 */
package app.spoc.settings

import android.content.Context
import app.config2.ConfigCacheImpl
import app.config2.RevisionChecker
import app.network.SpocDeviceInfo
import app.network.SpocNetworkHandlerImpl
import app.storage.ConfigStorage
import app.util.getAndroidId
import app.util.getAppVersionName
import Outcomes.Either

public class ConfigFetcher(
    private val control: RevisionChecker
) {
    public fun fetchConfigs(
        user: String,
        configIds: Array<ConfigId>,
        listener: ConfigListener
    ) {
        // A FetchException reaches the listener unchanged; any other Exception, including other
        // ConfigException subtypes such as ServerErrorException, is wrapped as an
        // InternalErrorException whose message becomes "Internal error.". Throwables that are not
        // Exceptions propagate to the caller.
        try {
            control.checkRevision(user, configIds, listener)
        } catch (e: ConfigException.FetchException) {
            listener.onError(e)
        } catch (e: Exception) {
            listener.onError(ConfigException.InternalErrorException(null, e))
        }
    }

    public fun fetchConfig(
        user: String,
        configId: ConfigId,
        listener: ConfigListener
    ) {
        // Wraps the id in a one-element array, so errors are handled exactly as for batch fetches.
        fetchConfigs(user, arrayOf(configId), listener)
    }

    public fun fetchConfigForDomain(
        user: String,
        domain: String,
        version: Int,
        listener: ConfigListener
    ) {
        // For example, domain "home" with version 2 becomes DomainConfigId("home", 2).
        fetchConfig(user, DomainConfigId(domain, version), listener)
    }

    public companion object {
        public fun create(context: Context): Either<ConfigException, ConfigFetcher> =
            when (val versionName = context.getAppVersionName()) {
                is Either.Left -> versionName
                is Either.Right -> createWithVersion(context, versionName.value, context.getAndroidId())
            }

        /**
         * Returns Left for a storage failure or a null SpocSettings.communicator; every later step
         * is a constructor, so none of them can turn the chain null.
         */
        public fun createWithVersion(
            context: Context,
            version: String,
            deviceID: String
        ): Either<ConfigException, ConfigFetcher> {
            val deviceInfo = SpocDeviceInfo(version)

            val storage = when (val storageResult = ConfigStorage.ConfigStorageFactory.create(context)) {
                is Either.Left -> return storageResult
                is Either.Right -> storageResult.value
            }

            return SpocSettings.communicator?.let { com ->
                SpocNetworkHandlerImpl(
                    com,
                    SpocSettings.algorithm,
                    SpocSettings.secretKey
                )
            }?.let { handler ->
                ConfigCacheImpl(deviceInfo, deviceID, storage, handler)
            }?.let { cache ->
                RevisionChecker(cache)

            }?.let { checker ->
                Either.Right(ConfigFetcher(checker))
            } ?: Either.Left(
                ConfigException.NotInitializedException(
                    "communicator is null, call setupNetwork() in SpocSettings",
                    null
                )
            )
        }
    }
}
