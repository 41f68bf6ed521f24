package app.policy;

import android.util.Base64;

import app.flow.FlowSpec;
import app.security2.ThreatFlags;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the device's threat flags with each request. The flow key is the status level derived
 * from those flags, the same value the OTP signatures are bound to.
 */
public class SecurityPolicy implements FlowSpec {

    private ThreatFlags flags;

    public SecurityPolicy(ThreatFlags flags) {
        this.flags = flags;
    }

    /**
     * Switches to the given flags; null keeps the current ones.
     */
    public void apply(ThreatFlags current) {
        if (current != null) {
            this.flags = current;
        }
    }

    /**
     * Refreshes the flags, so this throws IllegalStateException while the native checks are not
     * running.
     */
    @Override
    public byte[] getFlowKey() {
        return flags.getStatus();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("threatFlags", Base64.encodeToString(flags.getFlagBytes(), Base64.NO_WRAP));
        return json;
    }
}
