/*
 * JSON body of an identify call, holding only the session ID.
 */
package app.aqr.identify

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zallador.widget.aqr_identify_support.IdentifyRequest")
data class IdentifyRequest(
    val sessionId: String,
)
