/*
 * Lists the ways a person can be authenticated on the device, each tagged with a category so
 * isInherence can tell biometric methods (FINGERPRINT, FACE, BIOMETRICS, IRIS) from PIN and
 * NO_PIN. fromJsonArray turns a JSON array of constant names into a set, and pickPreferred chooses
 * one biometric method from such a set.
 */
package app.security2;

import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;

import app.log.Log2;

/**
 * Enum of device-specific methods available to authenticate person
 */
public enum AuthenticationMethod {

    /** classic pin code */
    PIN(Category.KNOWLEDGE),
    
    /** registered fingerprint */
    FINGERPRINT(Category.INHERENCE),
    
    /** Device is not locked with PIN */
    NO_PIN(Category.KNOWLEDGE),

    /** recognized face */
    FACE(Category.INHERENCE),  
    
    /** combined biometrics */
    BIOMETRICS(Category.INHERENCE),

    /** iris scanner */
    IRIS(Category.INHERENCE);
    
    final Category category;

    private static final String TAG = AuthenticationMethod.class.getSimpleName();


    AuthenticationMethod(Category category) {
        this.category = category;
    }
    
    private enum Category { KNOWLEDGE, OWNERSHIP, INHERENCE }

    /**
     * Names must match constants exactly, since valueOf is case-sensitive: ["PIN","FOO","pin"]
     * yields {PIN} and two warnings. On a JSONException the warning is logged and the methods
     * collected so far are returned, so an unparsable string gives an empty set.
     */
    public static EnumSet<AuthenticationMethod> fromJsonArray(String json) {
        EnumSet<AuthenticationMethod> result = EnumSet.noneOf(AuthenticationMethod.class);
        try {
            JSONArray arr = new JSONArray(json);
            for(int i = 0; i < arr.length(); i++) {
                Object item = arr.get(i);
                // Each element is cast to String; a ClassCastException from another element type
                // is not caught by either handler.
                String string = (String) item;
                try {
                    AuthenticationMethod method = AuthenticationMethod.valueOf(string);
                    result.add(method);
                }
                catch(IllegalArgumentException e) {
                    Log2.warning(TAG, "Ignoring unknown AuthenticationMethod enum value: " + string);
                }
            }
        }
        catch(JSONException ignored) {
            Log2.warning(TAG, "Deserialization error: " + json);
        }
        return result;
    }

    public boolean isInherence() {
        return category == Category.INHERENCE;
    }

    /**
     * IRIS, PIN and NO_PIN are never returned, so a set holding only those, or an empty set, also
     * gives null.
     */
    public static AuthenticationMethod pickPreferred(EnumSet<AuthenticationMethod> methods) {
        if (methods == null) {
            return null;
        }

        // prefer fingerprint, then face, then biometrics
        if (methods.contains(FINGERPRINT)) {
            return FINGERPRINT;
        }
        if (methods.contains(FACE)) {
            return FACE;
        }
        if (methods.contains(BIOMETRICS)) {
            return BIOMETRICS;
        }

        return null;
    }
}
