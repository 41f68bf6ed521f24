/*
 * Gives read and write access to per-domain config snapshots kept in a ConfigCache. The companion
 * builds that cache: it resolves the app version name, opens ConfigStorage and wraps SpocSettings'
 * request builder, algorithm and key in a network handler. Each failure comes back as an
 * Either.Left instead of being thrown, so SpocSettings.setup must run before create or the result
 * is a NotInitializedException.
 */
package app.spoc.settings

import android.content.Context
import app.config2.ConfigCache
import app.config2.ConfigCacheImpl
import app.network.SpocDeviceInfo
import app.network.SpocNetworkHandlerImpl
import app.storage.ConfigStorage
import app.util.getAndroidId
import app.util.getAppVersionName
import Outcomes.Either

public class ConfigClient(
    private val control: ConfigCache
) {
    public fun getConfig(domain: String): ConfigSnapshot? = control.getConfig(domain)

    public fun setConfig(domain: String, config: ConfigSnapshot) {
        control.putConfig(domain, config)
    }

    public companion object {
        @JvmStatic
        public fun create(context: Context): Either<ConfigException, ConfigClient> =
            when (val versionName = context.getAppVersionName()) {
                is Either.Left -> versionName
                is Either.Right -> createWithVersion(context, versionName.value, context.getAndroidId())
            }
        /**
         * The handler and cache constructors never yield null, so the final Left branch is reached
         * only when SpocSettings.communicator is null; a null algorithm or secretKey is passed on
         * unchecked.
         */
        public fun createWithVersion(context: Context, version: String, deviceID: String): Either<ConfigException, ConfigClient> {
            val deviceInfo = SpocDeviceInfo(version)

            // A storage failure returns early with its own ConfigException, before the
            // communicator is looked at.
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
                Either.Right(ConfigClient(cache))
            } ?: Either.Left(
                ConfigException.NotInitializedException(
                    "communicator is null, call setupNetwork() in SpocSettings first",
                    null
                )
            )
        }
    }
}
