/*
 * Turns a certificate array into trust managers and an SSL context. TrustManagerBuilder makes the
 * base managers, each is wrapped in a FallbackTrustManager that shares the optional certificate
 * supplier, and SslSupport builds the context with the stored key managers.
 */
package app.strings

import Outcomes.Either
import errors.UpdaterException
import java.security.cert.Certificate
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import logging2.LogSink

class SslContextBuilder(
    private val keyManagers: Array<KeyManager>?,
    private val certificateSupplier: (() -> Either<UpdaterException, Array<Certificate>>)? = null,
    private val trustManagerBuilder: TrustManagerBuilder = TrustManagerBuilder()
) {
    private fun Array<Certificate>.trustManagers(logger: LogSink? = null): Array<TrustManager> {
        val manager = trustManagerBuilder.createTrustManagers(this)
        return manager.map {
            // The cast throws ClassCastException for any manager that is not an X509TrustManager.
            FallbackTrustManager(it as X509TrustManager, certificateSupplier)
                .let { base -> if (logger != null) LoggingTrustManager(base, logger) else base }
        }.toTypedArray()
    }

    fun createTrustManagers(certificates: Array<Certificate>): Array<TrustManager> = certificates.trustManagers()

    fun createSslContext(certificates: Array<Certificate>): SSLContext =
        SslSupport.buildSslContext(createTrustManagers(certificates), keyManagers)
}
