package app.payload;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The state of this install and process that goes with every report: an install id kept in the
 * device store, a session id for this process, and the last status and duration of each check
 * group.
 */
public final class SessionRegistry {

    private static final String KEY_INSTALL_ID = "install_id";

    public final String installId;
    public final String sessionId = UUID.randomUUID().toString();
    private final Map<String, Object[]> groups = new LinkedHashMap<>();

    public SessionRegistry(SharedPreferences store) {
        String id = store.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        installId = id;
    }

    /**
     * Records the latest run of a group; a later run of the same group replaces it. The duration
     * is null when the run was not timed.
     */
    public synchronized void applyEvent(String group, EventKind.Status status, Long durationMs) {
        groups.put(group, new Object[]{status, durationMs});
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject checks = new JSONObject();
        for (Map.Entry<String, Object[]> entry : groups.entrySet()) {
            Object[] run = entry.getValue();
            checks.put(entry.getKey(), new JSONObject()
                    .put("status", run[0].toString())
                    .put("durationMs", run[1] == null ? JSONObject.NULL : run[1]));
        }
        return new JSONObject()
                .put("installId", installId)
                .put("sessionId", sessionId)
                .put("checks", checks);
    }
}
