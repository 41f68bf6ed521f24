package app.aqr.identify

import kotlinx.serialization.Serializable

/**
 * caseId is nullable, so a JSON null deserializes without error.
 */
@Serializable
data class IdentifyResponseData(
    val caseId: String?,
)
