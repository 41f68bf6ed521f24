/*
 * Builds trust managers that accept only the given certificates, held in a new empty key store.
 */
package app.strings

import java.security.KeyStore
import java.security.cert.Certificate
import javax.net.ssl.TrustManager

class TrustManagerBuilder {
    /**
     * Each access creates a new store; load(null, null) initializes it empty, which is needed
     * before entries can be set.
     */
    private val emptyKeyStore
        get() = KeyStore.getInstance(StringDecoder.decode("ACAB3281171B")).apply { load(null, null) }

    fun createTrustManagers(certificates: Array<Certificate>): Array<TrustManager> =
        emptyKeyStore.trustStore(StringDecoder.decode("BFA52386"), certificates).predefinedTrustManagers()
}
