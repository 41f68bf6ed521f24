/*
 * Wraps an X509TrustManager so that a server chain the delegate rejects, or whose first
 * certificate is outside its validity period, is checked again against trust managers built from
 * the optional provider's certificates. The first X509TrustManager built this way replaces the
 * delegate, so every later client check, server check and getAcceptedIssuers call goes to it.
 */
package app.strings

import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager
import Outcomes.Either
import errors.UpdaterException

class FallbackTrustManager(
    private var delegate: X509TrustManager,
    private val fallbackProvider: (() -> Either<UpdaterException, Array<Certificate>>)? = null,
    private val managerSource: TrustManagerBuilder = TrustManagerBuilder()
) : X509TrustManager {

    /**
     * With no provider this gives Left(EmptyException), and checkServerTrusted then rethrows its
     * original error.
     */
    private fun currentResult(): Either<UpdaterException, Array<Certificate>> {
        return fallbackProvider?.invoke() ?: Either.Left(UpdaterException.EmptyException())
    };

    // Re-checks the chain with trust managers built from the fallback certificates;
    // the first usable one replaces the delegate.
    private fun checkWithFallback(
        chain: Array<X509Certificate?>?,
        authType: String?
    ): Either<UpdaterException, Boolean> {
        when (val result = currentResult()) {
            is Either.Right -> {
                val storage = result.value
                val delegates = managerSource.createTrustManagers(storage)
                for (manager in delegates) {
                    if (manager is X509TrustManager) {
                        delegate = manager
                        // The delegate is swapped before this check, so it stays replaced even if
                        // this throws. That exception leaves checkServerTrusted in place of the
                        // original one.
                        delegate.checkServerTrusted(chain, authType)
                        return Either.Right(true)
                    }
                }
                // Right(false) means no X509TrustManager was built, and the caller rethrows.
                return Either.Right(false)
            }

            is Either.Left -> return Either.Left(result.value)
        }
    }

    override fun checkClientTrusted(chain: Array<X509Certificate?>?, authType: String?) {
        delegate.checkClientTrusted(chain, authType)
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate?>?, authType: String?) {
        try {
            delegate.checkServerTrusted(chain, authType)
            // checkValidity throws expired or not-yet-valid exceptions, which are
            // CertificateExceptions, so an out-of-date first certificate also goes to the
            // fallback.
            val cert: X509Certificate? = chain?.get(0)
            cert?.checkValidity()
        } catch (e: CertificateException) {
            when (val result = checkWithFallback(chain, authType)) {
                is Either.Left -> {
                    throw e
                }

                is Either.Right -> if (!result.value) {
                    throw e
                }
            }
        }

    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        val acceptedIssuers = delegate.acceptedIssuers
        return acceptedIssuers

    }

}
