/*
 * Serializable configuration response; only the integer result is required, while message,
 * revision and data default to null when absent.
 */
package app.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
@SerialName("com.zallador.spocsdk.network.SpocConfigResponse")
internal data class SpocConfigResponse(
  val result: Int,
  val message: String? = null,
  val revision: Int? = null,
  val data: JsonObject? = null,
)
