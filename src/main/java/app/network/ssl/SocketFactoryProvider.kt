/*
 * Builds the SSLSocketFactory applied to HTTPS connections from a request's SSLContext.
 */
package app.network.ssl

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

interface SocketFactoryProvider {
    fun createSocketFactory(sslContext: SSLContext): SSLSocketFactory
}
