/*
 * Identifies a requested config by its domain name and integer version.
 */
package app.spoc.settings

public interface ConfigId {
    public val version: Int
    public val domain: String
}
