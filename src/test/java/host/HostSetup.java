package host;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.auth.TalsecInitializer;
import app.auth.SpocUtils;
import app.spoc.settings.ConfigException;
import app.spoc.settings.ConfigListener;

import com.zallador.stubs.keystore.AndroidKeyStoreStandIn;
import com.zallador.stubs.server.ConfigServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/** What the host (and each test) sets up before the app runs: the stand-in servers and the device parts Robolectric lacks. */
public final class HostSetup {
    private static String configServer;
    private static Application started;

    private HostSetup() {
    }

    public static void start() throws Exception {
        // The app's servers (TalsecInitializer.serverUrl) are pointed at this machine, never at the
        // hosts the code names.
        if (configServer == null) {
            configServer = new ConfigServer(new File("stubs/server")).start();
        }
        System.setProperty("idport.server", System.getProperty("host.server", configServer));
        Application app = RuntimeEnvironment.getApplication();
        // Once per process (each test has its own application).
        if (app == started) return;
        started = app;
        AndroidKeyStoreStandIn.install();
        // Robolectric makes manifest providers only when asked: lifecycle-process's starts ProcessLifecycleOwner.
        app.getContentResolver().acquireContentProviderClient("com.zallador.idport.lifecycle-process").close();
        // Firebase's starts the default FirebaseApp, on this application rather than an earlier test's.
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        app.getContentResolver().acquireContentProviderClient("com.zallador.idport.firebaseinitprovider").close();
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The fingerprint reader answers as an enrolled user's would.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        org.robolectric.shadows.ShadowFingerprintManager reader = org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        // A fresh process: no settings or accounts cached from an earlier test's application.
        org.robolectric.util.ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ManagerCache.clearCache();
    }

    /** For a job's test: the host's setup, the launcher's steps, then the screen the intent names, created and shown. */
    public static <T extends android.app.Activity> T open(Class<T> cls, android.content.Intent intent) throws Exception {
        start();
        continueStart();
        T activity = org.robolectric.Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The launcher stops at a hidden value before it routes (see README). This does its steps that
     * need none, as it would: the config client on the default SSL context, store the domain and
     * download that domain's config.
     */
    public static void continueStart() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        try {
            new TalsecInitializer().configureSpocClient(javax.net.ssl.SSLContext.getDefault());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
        AppPreferences.getInstance(app).setTmpDomain("idp.example");
        AtomicBoolean done = new AtomicBoolean();
        SpocUtils.sendMessage(app, "not-activated@idp.example", "idp.example", new ConfigListener() {
            @Override
            public void onStart() {
                done.set(true);
            }

            @Override
            public void onComplete() {
                done.set(true);
            }

            @Override
            public void onError(ConfigException e) {
                throw new AssertionError("config download failed", e);
            }
        });
        for (int i = 0; i < 200 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
