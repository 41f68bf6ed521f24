package app.callbacks2;

import app.view2.PinEntryView;

/**
 * Lifecycle and message callbacks, added on top of the PIN entry view contract.
 */
public interface SessionCallbacks extends PinEntryView {

    /** Fingerprint sign-in is on: the biometric prompt is shown. */
    void showBiometricPrompt();

    default void onResume2() {
        showBiometricPrompt();
    }

    void onTimeout();

    /** The domain does not allow fingerprint sign-in (named apart from Activity.onDestroy). */
    void showDisabledFaceButton();

    void onError();

    void onMessage(String str);

    /** The request noted while no view was bound (named apart from Activity.onStart). */
    void showSecurityDialog();

    /** The domain allows fingerprint sign-in, not yet switched on. */
    void showDisabledFingerprintButton();

    default void onStop2() {
        showDisabledFingerprintButton();
    }

    void clearPin();

    /** The request failed: the entered dots are cleared. */
    default void onPause2() {
        clearPin();
    }

    /** The code could not be generated. */
    @Override
    default void showNetworkError() {
        onTimeout();
    }

}
