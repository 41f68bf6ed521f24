package app.config;

/**
 * User actions an internal transaction may be authorized with.
 */
public final class UserActions {

    /**
     * "authorize" and "confirm" complete a transaction, "setPin" sets a new PIN, "verifyPin"
     * re-registers the PIN key and "registerSecret" registers a biometric secret.
     */
    public static final String[] ALLOWED = {"authorize", "confirm", "setPin", "verifyPin", "registerSecret"};

    private UserActions() {
    }
}
