package app.diagnostics.report

/**
 * Three identifiers of this device; each may be null when it cannot be had.
 */
interface IdentifierProvider {
    val firstIdentifier: String?
    val secondIdentifier: String?
    val thirdIdentifier: String?
}
