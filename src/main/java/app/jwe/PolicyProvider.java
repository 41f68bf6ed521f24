package app.jwe;

import app.core.CmsdkCore;
import app.security2.ThreatFlags;

/**
 * Supplies the threat flags requests are currently made under. The SDK rebuilds them after its
 * cache is cleared, so a policy kept across calls takes them from here each time.
 */
public final class PolicyProvider {

    private PolicyProvider() {
    }

    public static ThreatFlags current() {
        return CmsdkCore.getKeyMaterial();
    }
}
