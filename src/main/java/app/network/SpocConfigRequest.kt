/*
 * Serializable configuration request payload, holding identifying strings, version and revision
 * integers, and nested device information.
 */
package app.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zallador.spocsdk.network.SpocConfigRequest")
public data class SpocConfigRequest(
  val domain: String,
  val user: String,
  val device: String,
  val version: Int,
  val revision: Int,
  val deviceInfo: SpocDeviceInfo,
)
