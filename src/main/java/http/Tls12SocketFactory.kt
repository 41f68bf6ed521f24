package http

import app.network.ssl.SocketWrapperFactory
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

/**
 * Socket factory of the [SSLContext] whose sockets use TLS 1.2 only. A socket that does not support
 * TLS 1.2 keeps its protocols.
 */
class Tls12SocketFactory(sslContext: SSLContext) : SocketWrapperFactory(sslContext.socketFactory) {

    override fun Socket.wrapSocket(): Socket {
        if (this is SSLSocket && supportedProtocols.contains(TLS_1_2)) {
            enabledProtocols = arrayOf(TLS_1_2)
        }
        return this
    }

    private companion object {
        const val TLS_1_2 = "TLSv1.2"
    }
}
