/*
 * Error payload decoded with kotlinx.serialization. message and errorSpecific may be absent and
 * then default to null, while errorSpecific accepts any JSON value.
 */
package jsend

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
@SerialName("com.zallador.network.jsend.UnsuccessData")
data class UnsuccessData(
    val category: String,
    val code: Int,
    val errorInstanceId: String,
    val message: String? = null,
    val errorSpecific: JsonElement? = null
) {
    companion object
}

typealias ErrorDetail = UnsuccessData
