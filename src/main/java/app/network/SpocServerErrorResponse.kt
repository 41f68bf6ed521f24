/*
 * Serializable server error body: an integer result code with an optional message.
 */
package app.network

import kotlinx.serialization.Serializable

@Serializable
internal data class SpocServerErrorResponse(
    val result: Int,
    val message: String? = null
)
