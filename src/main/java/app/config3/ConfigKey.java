/*
 * Each constant pairs an optional scope with a key and builds a dotted configuration name from
 * them.
 */
package app.config3;

import java.util.Locale;

/**
 * Enum used for special configuration and configuration provided from MEP
 */
public enum ConfigKey implements ConfigItem {
    NAME(ConfigScope.CASE, "name"),
    NICKNAME(ConfigScope.CASE, "nickname"),
    ACTIVATION_CODE(ConfigScope.CASE, "activationCode"),
    PIN_STATE(ConfigScope.CASE, "pinState"),
    BLOCKED_UNTIL(ConfigScope.CASE, "blockedUntil"),
    CERT_TIME_TO_EXPIRE_INFORM(ConfigScope.MEPCONFIG, "certTimeToExpireInform"),
    CERT_TIME_TO_EXPIRE_RENEW(ConfigScope.MEPCONFIG, "certTimeToExpireRenew"),
    VERSION(null, "versions");

    private final ConfigScope scope;
    private final String key;

    ConfigKey(ConfigScope scope, String key) {
        this.scope = scope;
        this.key = key;
    }

    @Override
    public String qualifiedName() {
        // Lowercasing uses Locale.US so the result does not change with the device locale. For
        // example, NAME gives "case.name", CERT_TIME_TO_EXPIRE_RENEW gives
        // "mepconfig.certTimeToExpireRenew", and VERSION, which has no scope, gives just
        // "versions".
        return (scope != null ? scope.name().toLowerCase(Locale.US) + "." : "") + key;
    }
}
