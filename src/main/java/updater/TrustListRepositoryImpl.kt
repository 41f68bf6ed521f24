/*
 * Fetches a signed trust list through a TrustListApi and downloads it only when needed. With no
 * known version it fetches the list directly and pairs it with a null version. With a known
 * version it first asks the server for its version and fetches the list only when that version is
 * newer. Any Left from either call is returned as is. The secondary constructor builds the API
 * client from a Configuration: a REST client over the server address, the HTTP settings and an SSL
 * context holding the configured key managers, plus the serializer chosen by versionDataFormat.
 */
package updater

import Outcomes.Either
import app.rest.RestClientImpl
import app.strings.ConfigUpdater
import app.strings.SslSupport
import app.strings.UpdateStrategy
import config.Configuration
import config.VersionDataFormat
import config.VersionResponse
import errors.UpdaterException
import http.HttpCommunicator
import keys.SignedTrustList
import trustlist.api.TrustListApi
import trustlist.api.TrustListClient
import trustlist.api.serializer.VersionResponseSerializer

class TrustListRepositoryImpl internal constructor(
    private val networkCalls: TrustListApi,
    private val strategy: UpdateStrategy,
) : ConfigUpdater {

    override fun fetchPayload(
        actualVersion: Int?,
    ): Either<UpdaterException, Pair<SignedTrustList, Int?>> {
        return if (actualVersion != null) { // Does version exist?
            // Compare versions
            val version = networkCalls.getVersion()
            if (version is Either.Left) {
                return Either.Left(version.left)
            }
            val serverVersion = (version as Either.Right).right
            // Example: with a local version of 3, a server version of 4 fetches the list and
            // returns it paired with 4, while a server version of 3 or 2 gives a StateException.
            if (serverVersion > actualVersion) { // Check version from server
                val trustList = networkCalls.getTrustList()
                if (trustList is Either.Left) {
                    return Either.Left(trustList.left)
                }
                Either.Right(Pair((trustList as Either.Right).right, serverVersion))
            } else {
                // An equal or older server version is reported as a Left, so the caller receives
                // an error value rather than a payload.
                Either.Left(UpdaterException.StateException("Trustlist is already updated."))
            }
        } else {
            val trustList = networkCalls.getTrustList()
            if (trustList is Either.Left) {
                return Either.Left(trustList.left)
            }
            // There is no server version to report here, because no version request was made on
            // this path.
            Either.Right(Pair((trustList as Either.Right).right, null))
        }
    }

    /**
     * Creates the repository with network calls built from [configuration].
     */
    constructor(configuration: Configuration) : this(
        createNetworkCalls(configuration),
        configuration.strategy
    )

    /**
     * Exposes the strategy passed at construction.
     */
    override val mode: UpdateStrategy = strategy

    companion object {

        private fun createNetworkCalls(config: Configuration): TrustListApi {
            val rest = RestClientImpl(
                config.serverAddress,
                HttpCommunicator(config.httpConfiguration),
                SslSupport.buildSslContext(
                    null,
                    config.credentials
                ),
            )
            return TrustListClient(
                rest,
                config.versionEndpoint,
                config.trustListEndpoint,
                when (config.versionDataFormat) {
                    VersionDataFormat.PLAIN_INT -> VersionResponseSerializer()
                    VersionDataFormat.SIMPLE_JSON -> VersionResponse.serializer()
                },
                SignedTrustList.serializer(),
                null,
            )
        }
    }
}
