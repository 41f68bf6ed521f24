package app.auth

import android.content.Context
import app.network.ssl.HttpConfig
import app.spoc.settings.SpocSettings
import app.strings.SharedPrefsTrustListStorage
import app.strings.SignatureVerifier
import app.strings.TlsContextProvider
import app.strings.UpdateMode
import config.Configuration
import config.VersionDataFormat
import errors.UpdaterException
import updater.TrustListRepositoryImpl

/**
 * Points the SPOC client at its server and builds the trust-list providers for the SPOC ("spoc")
 * and account ("case") domains.
 */
class TalsecInitializer {

    interface InitializeCallback {
        fun onSuccess(talsecCertificates: TlsContextProvider)
        fun onFailure(updaterException: UpdaterException)
    }

    fun configureSpocClient(sslContext: javax.net.ssl.SSLContext) {
        SpocSettings.setup(serverUrl(SPOC_DOMAIN), sslContext, HttpConfig())
    }

    /**
     * Runs on the caller's thread. The trust list of each type and domain is kept in its own
     * storage and fetched from that domain's server.
     */
    fun initializeTalsecCertificates2(context: Context, type: String, domain: String, callback: InitializeCallback) {
        val provider = try {
            val configuration = Configuration(
                UpdateMode.LAZY,
                serverUrl(domain),
                http.HttpConfig(10, 10, emptyMap(), true, null),
                "/trustlist/$type/version",
                "/trustlist/$type",
                VersionDataFormat.SIMPLE_JSON,
                null
            )
            val updater = TrustListRepositoryImpl(configuration)
            // The first commit carries no trust-list signing keys, so no downloaded list verifies.
            TlsContextProvider(
                SignatureVerifier(emptyMap()),
                SharedPrefsTrustListStorage(context, "${type}_$domain"),
                null,
                updater
            )
        } catch (e: Throwable) {
            // Also a class that can't initialise (SslSupport without its hidden value).
            callback.onFailure(UpdaterException.WrappedException("Trust list setup failed for $type ($domain)", e))
            return
        }
        callback.onSuccess(provider)
    }

    companion object {
        private const val SPOC_DOMAIN = "spoc.example"

        /** The system property idport.server (e.g. http://127.0.0.1:8080) replaces every server. */
        private const val SERVER_PROPERTY = "idport.server"

        private fun serverUrl(domain: String): String =
            System.getProperty(SERVER_PROPERTY) ?: "https://$domain"
    }
}
