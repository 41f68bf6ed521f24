/*
 * Value object holding an account type's name, definition and endpoint; all three fields take part
 * in equality and hashing.
 */
package app.account;

import app.config.AccountTypeDefinition;

import java.util.Objects;

public class AccountTypeConfig {

    private final String typeName;

    private final AccountTypeDefinition definition;

    private final String endpoint;

    public AccountTypeConfig(String typeName, AccountTypeDefinition definition, String endpoint) {
        this.typeName = typeName;
        this.definition = definition;
        this.endpoint = endpoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccountTypeConfig)) return false;
        AccountTypeConfig that = (AccountTypeConfig) o;
        return typeName.equals(that.typeName) &&
                definition.equals(that.definition) &&
                Objects.equals(endpoint, that.endpoint);
    }

    public AccountTypeDefinition getDefinition() {
        return definition;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeName, definition, endpoint);
    }
}
