package app.config3;

/**
 * Enum used for configuration purpose on the {@link ConfigKey} enum.
 *
 */
public enum ConfigScope {
    /**
     * The lowercased name becomes the key prefix, e.g. "case." in ConfigKey.qualifiedName.
     */
    CASE,
    MEPCONFIG
}
