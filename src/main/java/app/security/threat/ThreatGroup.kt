/*
 * Holds the string resource ids for one threat row: a title, a positive text, a negative text and
 * an optional second negative text that defaults to null.
 */
package app.security.threat

data class ThreatGroup(
    val titleResourceId: Int,
    val positiveResourceId: Int,
    val negativeResourceId: Int,
    val negativeResourceIdOption2: Int? = null,
)
