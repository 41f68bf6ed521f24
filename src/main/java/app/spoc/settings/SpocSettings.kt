/*
 * Process-wide holder of the network and signing settings that the ConfigClient and ConfigFetcher
 * factories read when they build a network handler. setup installs a request builder for an
 * endpoint with its TLS context and HTTP config. setKey or setKeyBytes stores an algorithm name
 * and key. Both must be set before those factories run.
 */
package app.spoc.settings

import api.DefaultRequestBuilder
import api.RequestBuilder
import app.network.ssl.HttpConfig
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLContext

public object SpocSettings {
    /**
     * Stays null until setup runs; while it is null, the factories return NotInitializedException.
     */
    internal var communicator: RequestBuilder? = null
        get() = field
        private set

    public var algorithm: String? = null
        get() = field
        private set
    public var secretKey: SecretKey? = null
        get() = field
        private set


    public fun setup(
        endpoint: String,
        sslContext: SSLContext,
        config: HttpConfig
    ) {
        val builder = DefaultRequestBuilder(endpoint)
        communicator = builder
        builder.withSslContext(sslContext)
        communicator?.withHttpConfig(config)
    }


    public fun setKey(alg : String, key: SecretKeySpec) {
        algorithm = alg
        secretKey = key
    }

    public fun setKeyBytes(alg : String, key: ByteArray) {
        // Wraps the raw bytes with "RAW" as the SecretKeySpec algorithm label; alg is stored
        // separately and is what the network handler receives.
        setKey(alg, SecretKeySpec(key, "RAW"))
    }
}
