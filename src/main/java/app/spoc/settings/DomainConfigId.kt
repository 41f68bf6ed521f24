/*
 * Plain ConfigId holding a domain and version; as a regular class, two instances compare by
 * identity, not by their fields.
 */
package app.spoc.settings

public class DomainConfigId(
    override val domain: String,
    override val version: Int,
) : ConfigId
