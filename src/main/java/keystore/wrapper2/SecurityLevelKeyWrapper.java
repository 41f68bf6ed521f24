/*
 * Wrapper for the newest devices that judges hardware backing from the security level in KeyInfo
 * instead of a yes/no flag, and keeps the exact-class presence check of LegacySecretKeyWrapper.
 */
package keystore.wrapper2;

import android.annotation.SuppressLint;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import keystore.error.KeyOperationException;

public class SecurityLevelKeyWrapper extends LegacySecretKeyWrapper {

    public SecurityLevelKeyWrapper(SecretKeyParams params, KeyStore store) {
        super(params, store);
    }

    @Override
    public boolean isInsideSecureHardware() throws KeyOperationException {
        // getKeyInfo still verifies purposes, size and algorithm, so a mismatched key throws -7779
        // instead of returning false.
        @SuppressLint({"NewApi", "LocalSuppress"}) KeyInfo keyInfo = getKeyInfo();
        // Software and plain unknown levels return false.
        int securityLevel = keyInfo.getSecurityLevel();
        // Any secure level counts, including an unknown but secure one.
        return securityLevel == KeyProperties.SECURITY_LEVEL_UNKNOWN_SECURE || securityLevel == KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT || securityLevel == KeyProperties.SECURITY_LEVEL_STRONGBOX;
    }

    @Override
    public boolean isUsable() throws KeyOperationException {
        // Usability remains presence only, as in the base class.
        return isKeyPresent();
    }
}
