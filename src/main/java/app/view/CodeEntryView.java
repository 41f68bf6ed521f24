/*
 * View contract for a code-entry step in the activation flow, covering code input, hints, results,
 * errors and resend, with two defaults that route to inherited callbacks.
 */
package app.view;

import app.view2.ActivationView;

import com.zallador.sensitiveuserinputview.SecureString;

public interface CodeEntryView extends ActivationView {
    void showCodeInput();

    void clearCodeInput();

    void showCodeHint();

    void showCodeAccepted();

    void showCodeExpired();

    void showCodeResult(int result, String message, SecureString pin);

    void focusCodeInput();

    void setCode(SecureString code);

    void showCodeError(int error, String message);

    void showCodeResend();

    void hideCodeInput();

    /** The activation failed: as onSuccess, which opens the failure screen. */
    default void showGeneralError() {
        onSuccess();
    }

    /**
     * Forwards the username and the masked code unchanged to showMessages.
     */
    default void showCredentials(String username, String maskedCode) {
        showMessages(username, maskedCode);
    }
}
