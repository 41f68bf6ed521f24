/*
 * Fetches a device's Spoc configuration from a backend and returns either the parsed response or a
 * ConfigException.
 */
package app.network

import Outcomes.Either
import app.spoc.settings.ConfigException

internal interface SpocNetworkHandler {
    fun requestConfig(
        domain: String,
        user: String,
        device: String,
        backendTimeout: Int,
        retryTimeout: Int,
        spocDeviceInfo: SpocDeviceInfo
    ) : Either<ConfigException, SpocConfigResponse>
}
