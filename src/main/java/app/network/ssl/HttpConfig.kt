/*
 * Settings read by HttpCommunicatorImpl; timeouts are in seconds and are multiplied by 1000 before
 * use.
 */
package app.network.ssl

import app.logging.Logger

data class HttpConfig(
    val timeoutConnect: Int = 10,
    val timeoutRead: Int = 10,
    val headers: Map<String, String> = mapOf(),
    var logger: Logger? = null,
    val minimalTlsVersion: TlsVersion = TlsVersion.TLSv1_2,
)
