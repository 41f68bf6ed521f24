/*
 * Adds the account's authentication methods to SecurityPolicy's request JSON, as an array of enum
 * names under authMethods next to the threat flags.
 */
package app.policy;

import app.security2.AuthenticationMethod;
import app.security2.ThreatFlags;

import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A security policy that also names the authentication methods of the account the request is
 * made for.
 */
public class CustomSecurityPolicy extends SecurityPolicy {

    private final EnumSet<AuthenticationMethod> authMethods;

    public CustomSecurityPolicy(ThreatFlags flags, EnumSet<AuthenticationMethod> authMethods) {
        super(flags);
        // Copying keeps later changes to the caller's set out of this policy; a null set throws
        // NullPointerException.
        this.authMethods = EnumSet.copyOf(authMethods);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        JSONArray methods = new JSONArray();
        // An EnumSet iterates in declaration order, so equal sets always give the same array.
        for (AuthenticationMethod method : authMethods) {
            methods.put(method.name());
        }
        json.put("authMethods", methods);
        return json;
    }
}
