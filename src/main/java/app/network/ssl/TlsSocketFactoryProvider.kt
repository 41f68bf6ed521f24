/*
 * Wraps each given SSLContext in a TlsSocketFactory bound to the minimum TLS version fixed at
 * construction.
 */
package app.network.ssl

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

internal class TlsSocketFactoryProvider(private val minTls: TlsVersion): SocketFactoryProvider {
    override fun createSocketFactory(sslContext: SSLContext): SSLSocketFactory {
        return TlsSocketFactory(minTls, sslContext)
    }
}
