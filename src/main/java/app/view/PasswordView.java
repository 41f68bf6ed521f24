package app.view;

import app.view2.PinEntryView;

import com.zallador.sensitiveuserinputview.SecureString;

/**
 * The import resolves to app.view2.PinEntryView, so none of this package's PinEntryView methods
 * are inherited.
 */
public interface PasswordView extends PinEntryView {
    void showPasswordHint();

    void setShowLabel();

    void showPasswordRules();

    void showPasswordError();

    void hidePasswordError();

    /** The code could not be confirmed: the activation failed. */
    void showActivationStep();

    default void enablePasswordInput() {
        showActivationStep();
    }

    void disablePasswordInput();

    void setPassword(SecureString password);

    void showPasswordStrength();

    void clearPassword();

    void showPasswordMismatch();

    void showPasswordSaved();

    void showPasswordRequired();

    /** A request is running: input is locked, as by resetPin. */
    default void showLoading() {
        resetPin();
    }

    /** The request has ended: input is unlocked, as by showFingerprint. */
    default void hideLoading() {
        showFingerprint();
    }
}
