package app.config;

import java.net.MalformedURLException;
import java.net.URL;

import network.NetworkConfigException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network definition of an account type: the server without client authentication (activation and
 * system information) and the server with client authentication (transactions and instance
 * maintenance). Stored as JSON, e.g. {"url": "https://host/casems/v4.1/", "authUrl":
 * "https://host-auth/casems/v4.1/"}.
 */
public class AccountTypeDefinition {

    /**
     * One server of the definition.
     */
    public static class Endpoint {
        public final String baseUrl;

        Endpoint(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }

    /**
     * Builds a definition from the two server URLs.
     */
    public static class ServerClientBuilder {
        private final String url;
        private final String authUrl;

        public ServerClientBuilder(String url, String authUrl) {
            this.url = url;
            this.authUrl = authUrl;
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
                json.put("authUrl", authUrl);
            } catch (JSONException e) {
                throw new NetworkConfigException("Invalid network config.", e);
            }
            return json;
        }
    }

    /**
     * The JSON the definition was read from; toJson hands out a copy of it.
     */
    public final JSONObject data;
    /**
     * The server without client authentication.
     */
    public final Endpoint settings;
    /**
     * The server with client authentication.
     */
    public final Endpoint endpointConfig;

    /**
     * A missing or malformed URL throws NetworkConfigException.
     */
    public AccountTypeDefinition(JSONObject data) {
        this.data = copy(data);
        this.settings = new Endpoint(readUrl(this.data, "url"));
        this.endpointConfig = new Endpoint(readUrl(this.data, "authUrl"));
    }

    public AccountTypeDefinition(ServerClientBuilder builder) {
        this(builder.toJson());
    }

    private static JSONObject copy(JSONObject json) {
        if (json == null) {
            throw new NetworkConfigException("Network config is missing.");
        }
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new NetworkConfigException("Invalid network config.", e);
        }
    }

    private static String readUrl(JSONObject json, String key) {
        String value = json.optString(key, null);
        if (value == null || value.isEmpty()) {
            throw new NetworkConfigException("Network config is missing '" + key + "'.");
        }
        try {
            new URL(value);
        } catch (MalformedURLException e) {
            throw new NetworkConfigException("Network config has an invalid '" + key + "'.", e);
        }
        return value;
    }

    public JSONObject toJson() {
        return copy(data);
    }

    /**
     * Two definitions are equal when both URLs are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccountTypeDefinition)) return false;
        AccountTypeDefinition that = (AccountTypeDefinition) o;
        return settings.baseUrl.equals(that.settings.baseUrl)
                && endpointConfig.baseUrl.equals(that.endpointConfig.baseUrl);
    }

    @Override
    public int hashCode() {
        return 31 * settings.baseUrl.hashCode() + endpointConfig.baseUrl.hashCode();
    }
}
