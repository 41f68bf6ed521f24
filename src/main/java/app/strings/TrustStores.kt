/*
 * Extension helpers that add certificates to a key store as trusted entries and build the
 * platform's default trust managers from that store.
 */
package app.strings

import java.security.KeyStore
import java.security.cert.Certificate
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

fun KeyStore.trustStore(commonName: String, certificates: Array<Certificate>): KeyStore =
    putCertificates(this, commonName, certificates)

fun KeyStore.predefinedTrustManagers(): Array<TrustManager> =
    defaultTrustManagers(this)

// Stores each certificate under the given prefix followed by its index.
private fun putCertificates(
    trustStore: KeyStore,
    commonName: String,
    certificates: Array<Certificate>
): KeyStore = trustStore.also {
    // Example: prefix p with three certificates gives aliases p0, p1 and p2; an existing trusted
    // entry with the same alias is replaced.
    certificates.forEachIndexed { i, certificate ->
        trustStore.setCertificateEntry(commonName + i.toString(), certificate)
    }
}

private fun defaultTrustManagers(trustStore: KeyStore): Array<TrustManager> =
    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trustStore) }.trustManagers
