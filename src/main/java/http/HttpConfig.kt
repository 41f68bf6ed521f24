/*
 * Shared HttpCommunicator settings: timeouts in seconds, default headers, TLS forcing and an
 * optional logger.
 */
package http

import logging.Logger

data class HttpConfig(
    val timeoutConnect: Int,
    val timeoutRead: Int,
    val headers: Map<String, String>,
    val forceTls12Usage: Boolean,
    val logger: Logger?
)
