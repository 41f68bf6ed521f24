package app.view;

import com.zallador.sensitiveuserinputview.SecureString;

/**
 * This has the same simple name as its parent, so the parent must stay fully qualified.
 */
public interface PinEntryView extends app.view2.PinEntryView {
    void showPinPrompt();

    void showPinError();

    void clearPin();

    void showAttemptsLeft(int attemptsLeft, String text);

    void lockInput();

    void showHideLabel();

    void showFingerprintPrompt();

    /**
     * showFingerprint and resetPin are redeclared from the parent; every other method here is new.
     */
    @Override
    void showFingerprint();

    void showPinSet();

    void showCancelled();

    void showKeepInstances();

    void showEnteredPin(SecureString pin);

    void showSuccess3();

    void showCodeSent();

    void showResend();

    void showRetryDialog();

    @Override
    void resetPin();

    void hideRetryDialog();

    /**
     * The entered PIN goes back to the view as a SecureString.
     */
    void showValidationResult(int result, String message, SecureString actualPin);

    /** A request is running: input is locked, as by resetPin. */
    default void showLoading() {
        resetPin();
    }

    /** The request has ended: input is unlocked, as by showFingerprint. */
    default void hideLoading() {
        showFingerprint();
    }
}
