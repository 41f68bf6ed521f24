package app.security2;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper object to assemble JSONObjects easier.
 */
public class JsonMerger {

    public static void copyInto(JSONObject source, JSONObject destination) throws JSONException {
        @SuppressWarnings("unchecked")
        Iterator<String> sourceIter = source.keys();
        while (sourceIter.hasNext()) {
            String key = sourceIter.next();
            // put replaces an existing key, and nested objects and arrays are shared rather than
            // copied.
            destination.put(key, source.get(key));
        }
    }

    /**
     * Creates a merged json object.
     *
     * @param override components from this will override those from base
     * @param base base json object
     * @return merged json object
     */
    public static JSONObject merge(JSONObject override, JSONObject base) throws JSONException {
        JSONObject result = new JSONObject();

        if (base != null) {
            copyInto(base, result);
        }

        // Override is copied after base so that its values win. Either argument may be null, and
        // if both are null the result is an empty object.
        if (override != null) { // override replaces common properties
            copyInto(override, result);
        }

        return result;
    }
}
