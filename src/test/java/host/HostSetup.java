package host;

import com.zallador.stubs.keystore.AndroidKeyStoreStandIn;

/** What the host (and each test) sets up before the app runs: the device parts Robolectric lacks. */
public final class HostSetup {
    private HostSetup() {
    }

    public static void start() {
        AndroidKeyStoreStandIn.install();
    }
}
