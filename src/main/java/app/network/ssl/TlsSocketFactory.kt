package app.network.ssl

import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

/**
 * Wraps the [javax.net.ssl.SSLSocketFactory] of an [SSLContext] and configures every [SSLSocket]
 * it creates to use only the enabled TLS protocol versions.
 *
 * Also allows specifying a minimum TLS version using [TlsVersion].
 */
class TlsSocketFactory(
    private val minTlsVersion: TlsVersion,
    private val supportedVersions: Array<String>,
    sslContext: SSLContext
) : SocketWrapperFactory(sslContext.socketFactory) {

    /**
     * Creates a factory using the provided [minTls] and the protocols supported by the default SSL context.
     */
    constructor(minTls: TlsVersion, sslContext: SSLContext) :this(minTls, loadDefaultProtocols(), sslContext)

    /**
     * Enables on the given socket the TLS versions allowed by [minTlsVersion]
     * that are also supported. Returns the original socket
     * if it's not an [SSLSocket].
     */
    override fun Socket.wrapSocket(): Socket {
        val socket = this
        return if (socket is SSLSocket) {
            // TLS 1.3 is always offered. A TLSv1_2 minimum only adds 1.2 and never anything older.
            val enableVersions = when (minTlsVersion) {
                TlsVersion.TLSv1_3 -> arrayOf(TlsVersion.TLSv1_3)
                TlsVersion.TLSv1_2 -> arrayOf(TlsVersion.TLSv1_3, TlsVersion.TLSv1_2)
            }
            // Versions missing from supportedVersions are dropped. The secondary constructor takes
            // that list from the default context, not from sslContext. Example: a TLSv1_2 minimum
            // with only TLSv1.2 supported enables just TLSv1.2.
            socket.enabledProtocols = enableVersions
                .map { it.tlsVersionToString() }
                .filter { supportedVersions.contains(it) }
                .toTypedArray()
            socket
        } else socket
    }

    companion object DefaultProtocols {
        /**
         * Retrieves the protocols of the system default SSL context.
         *
         * Returns an empty array if the default SSL context cannot be obtained.
         */
        private fun loadDefaultProtocols(): Array<String> {
            return try {
                val sslContext = SSLContext.getDefault()
                val defaultSSLParameters = sslContext.defaultSSLParameters
                defaultSSLParameters.protocols
            } catch (_: Exception) {
                // With an empty list, wrapSocket filters out every version and enables no
                // protocols.
                arrayOf()
            }
        }
    }
}
