/*
 * Wraps another X509 trust manager and logs each call before forwarding it unchanged. Client and
 * server checks log the chain and auth type, pass both to the delegate, and on any exception log
 * it and rethrow that same exception, so callers see the delegate's result as is. The accepted
 * issuers are logged before and after being read from the delegate, then returned without change.
 */
package app.strings

import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager
import logging2.LogSink

class LoggingTrustManager(
    private val delegate: X509TrustManager,
    private val logger: LogSink
) : X509TrustManager {
    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
        logger.logMessage(
            StringDecoder.decode("9F8814B14D6AED79AB99B2F33EE84E595C9DEA575AC4182A"),
            "chain: $chain \n, authType: $authType"
        )
        try {
            delegate.checkClientTrusted(chain, authType)
        } catch (e: Exception) {
            // Rethrowing keeps the rejection visible to the TLS layer; logging alone would turn a
            // failed check into acceptance.
            logger.logException(StringDecoder.decode("9F8814B14D6AED79AB99B2F33EE84E595C9D"), e)
            throw e
        }
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        logger.logMessage(
            StringDecoder.decode("9F8814B14D7AE462B892B4F33EE84E595C9DEA575AC4182A"),
            "chain: $chain \n, authType: $authType"
        )
        try {
            delegate.checkServerTrusted(chain, authType)
        } catch (e: Exception) {
            logger.logException(StringDecoder.decode("9F8814B14D7AE462B892B4F33EE84E595C9D"), e)
            throw e
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        logger.logMessage(
            StringDecoder.decode("9B850593454AE460BA92A2EE3FEE48484B8A"),
            StringDecoder.decode("9B8505A64F47E630AF94A5C23CE958491990B94D41D11F2D")
        )
        val issuers = delegate.acceptedIssuers
        logger.logMessage(
            StringDecoder.decode("9B850593454AE460BA92A2EE3FEE48484B8AEA5141C01D2B04"),
            issuers.toString()
        )
        return issuers
    }
}
