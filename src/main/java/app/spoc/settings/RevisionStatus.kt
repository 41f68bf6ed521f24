/*
 * The two outcomes of a revision check: nothing newer exists, or a newer config was downloaded.
 */
package app.spoc.settings

public enum class RevisionStatus {
    NO_NEW_REVISION,
    NEW_REVISION_CONFIG_DOWNLOADED
}
