/*
 * A serializable envelope holding one ErrorDetail under the key error.
 */
package jsend

import kotlinx.serialization.Serializable

@Serializable
data class ErrorObject(
    val error: ErrorDetail
)
