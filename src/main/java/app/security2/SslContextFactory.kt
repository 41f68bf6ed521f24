package app.security2

import api.response.NetworkException
import app.strings.TlsContextProvider
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import Outcomes.Either

/**
 * Factory responsible for creating SSLContext. Implementation is based on a provided strategy
 */
internal object SslContextFactory {
    /**
     * Creates SSLContext based on a provided strategy
     *
     * @param tc strategy that creates the SSLContext
     */
    @JvmStatic
    @Throws(NetworkException::class)
    fun createSslContext(
        tc: TlsContextProvider,
        keyManagers: Array<KeyManager>?
    ): SSLContext =
        when (val sslContext = tc.createSslContext(keyManagers)) {
            is Either.Right -> {
                // A Right carries the finished context, which is returned as is.
                sslContext.right
            }
            is Either.Left -> {
                // A Left becomes a thrown NetworkException that keeps the provider's error as its
                // cause. That error's message may be null.
                val e = sslContext.left
                throw NetworkException(e.message, e)
            }
        }
}
