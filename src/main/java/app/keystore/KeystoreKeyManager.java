package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.ECGenParameterSpec;

import app.monitor.AbstractEventLogger;
import app.monitor.EnabledFeature;
import app.monitor.ReportListener;
import app.payload.ReportSender;
import app.textcodec.TextDecoder;
import timber.log.Timber;

/**
 * Keeps a binding key in the Android key store. The first run makes the key and notes it in the
 * config store; a later run that finds the note but not the key runs on data moved from another
 * device (device binding). Also reports whether the key lives in secure hardware.
 */
public final class KeystoreKeyManager extends AbstractEventLogger implements EnabledFeature {

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String ALIAS = "security_checks_binding";
    private static final String KEY_BOUND = "binding_key_created";

    private final ReportListener listener;
    private final SharedPreferences configStore;
    private volatile boolean running;

    public KeystoreKeyManager(ReportSender reporter, ReportListener listener, Context context, SharedPreferences configStore) {
        super(reporter);
        this.listener = listener;
        this.configStore = configStore;
    }

    @Override
    public void initialize(Context context) {
        running = true;
        try {
            boolean bindingBroken = false;
            try {
                KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
                keyStore.load(null);
                boolean hasKey = keyStore.containsAlias(ALIAS);
                bindingBroken = !hasKey && configStore.getBoolean(KEY_BOUND, false);
                if (!hasKey) {
                    createKey();
                    configStore.edit().putBoolean(KEY_BOUND, true).apply();
                }
                PrivateKey key = (PrivateKey) keyStore.getKey(ALIAS, null);
                addEvent("hardwareKeystore", String.valueOf(isInsideSecureHardware(key)));
            } catch (Exception e) {
                Timber.w(e, "Key store check failed");
                addEvent("hardwareKeystore", "unavailable");
            }
            if (bindingBroken) {
                addEvent("deviceBinding", "keyMissing");
            }
            Integer type = listener.getSettings().getLogLevel();
            flushIfChanged(getClass().getSimpleName(), type);
            if (bindingBroken) {
                // The ThreatListener maps this name to onDeviceBindingThreat.
                listener.onStatus(type, TextDecoder.decode("36F1A3FC40A3C7A11AE15724C7FF4D684D"));
            }
        } finally {
            running = false;
        }
    }

    private static void createKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEY_STORE);
        generator.initialize(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .build());
        generator.generateKeyPair();
    }

    @SuppressWarnings("deprecation")
    private static boolean isInsideSecureHardware(PrivateKey key) throws Exception {
        KeyInfo info = KeyFactory.getInstance(key.getAlgorithm(), KEY_STORE).getKeySpec(key, KeyInfo.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int level = info.getSecurityLevel();
            return level == KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT
                    || level == KeyProperties.SECURITY_LEVEL_STRONGBOX;
        }
        return info.isInsideSecureHardware();
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
