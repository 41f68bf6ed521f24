package host;

import com.zallador.stubs.keystore.AndroidKeyStoreStandIn;

/** What the host (and each test) sets up before the app runs: the device parts Robolectric lacks. */
public final class HostSetup {
    private HostSetup() {
    }

    public static void start() {
        // The app's servers (TalsecInitializer.serverUrl) are pointed at this machine, never at the
        // hosts the code names.
        System.setProperty("idport.server", System.getProperty("idport.server", "http://127.0.0.1:8080"));
        AndroidKeyStoreStandIn.install();
    }
}
