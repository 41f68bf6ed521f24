/*
 * Stand-in for the Android key store provider ("AndroidKeyStore"), which Robolectric lacks. A JCA
 * provider under that name, backed by a software key store held in memory for the process: the
 * KeyStore, KeyPairGenerator (RSA, EC) and KeyGenerator (AES, HMAC) services take the
 * android.security.keystore specs (KeyGenParameterSpec, KeyProtection) the way the platform does,
 * so the app's own key code runs. Keys are plain software keys; nothing is hardware-backed and
 * user authentication is not enforced.
 */
package com.zallador.stubs.keystore;

import java.security.Provider;
import java.security.Security;

public final class AndroidKeyStoreStandIn extends Provider {

    public static final String NAME = "AndroidKeyStore";

    public AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "Software stand-in for the Android key store");
        String pkg = AndroidKeyStoreStandIn.class.getPackage().getName();
        put("KeyStore." + NAME, pkg + ".SoftwareKeyStoreSpi");
        put("KeyPairGenerator.RSA", pkg + ".KeyStoreKeyPairGeneratorSpi$Rsa");
        put("KeyPairGenerator.EC", pkg + ".KeyStoreKeyPairGeneratorSpi$Ec");
        put("KeyGenerator.AES", pkg + ".KeyStoreKeyGeneratorSpi$Aes");
        put("KeyGenerator.HmacSHA1", pkg + ".KeyStoreKeyGeneratorSpi$HmacSha1");
        put("KeyGenerator.HmacSHA256", pkg + ".KeyStoreKeyGeneratorSpi$HmacSha256");
        put("KeyGenerator.HmacSHA512", pkg + ".KeyStoreKeyGeneratorSpi$HmacSha512");
    }

    /**
     * Registers the provider last in line, so plain algorithm requests keep their usual providers.
     * Where the platform's own "AndroidKeyStore" provider is present (a device), nothing changes; a
     * stand-in registered earlier (by another class loader) is replaced.
     */
    public static synchronized void install() {
        Provider existing = Security.getProvider(NAME);
        if (existing != null && !existing.getClass().getName().equals(AndroidKeyStoreStandIn.class.getName())) {
            return;
        }
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreStandIn());
    }
}
