/*
 * Delegates every socket creation to a wrapped SSLSocketFactory and passes each returned socket
 * through the subclass's wrapSocket before handing it back. Cipher suite queries go straight to
 * the wrapped factory unchanged. A subclass only supplies wrapSocket; the wrapped factory is the
 * only state held.
 */
package app.network.ssl

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocketFactory

/**
 * Provides a simple way to wrap [SSLSocket]s allowing custom behavior on them.
 */
abstract class SocketWrapperFactory(private val wrappedFactory: SSLSocketFactory) : SSLSocketFactory() {
    override fun createSocket(): Socket = (wrappedFactory.createSocket()).wrapSocket()

    /**
     * The wrapped factory layers its socket over s, and that result is what gets wrapped.
     */
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean) =
        wrappedFactory.createSocket(s, host, port, autoClose).wrapSocket()

    override fun createSocket(host: String?, port: Int) = wrappedFactory.createSocket(host, port).wrapSocket()

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int) =
        wrappedFactory.createSocket(host, port, localHost, localPort).wrapSocket()

    override fun createSocket(host: InetAddress?, port: Int) = wrappedFactory.createSocket(host, port).wrapSocket()

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int) =
        wrappedFactory.createSocket(address, port, localAddress, localPort).wrapSocket()

    /**
     * Called once per created socket; whatever it returns is what callers receive.
     */
    protected abstract fun Socket.wrapSocket(): Socket

    override fun getDefaultCipherSuites(): Array<String> = wrappedFactory.defaultCipherSuites
    override fun getSupportedCipherSuites(): Array<String> = wrappedFactory.supportedCipherSuites
}
