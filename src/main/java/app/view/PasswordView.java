package app.view;

import app.view2.PinEntryView;

import com.zallador.sensitiveuserinputview.SecureString;

/**
 * The import resolves to app.view2.PinEntryView, so none of this package's PinEntryView methods
 * are inherited.
 */
public interface PasswordView extends PinEntryView {
    void showPasswordHint();

    void showPasswordReset();

    void showPasswordRules();

    void showPasswordError();

    void hidePasswordError();

    void enablePasswordInput();

    void disablePasswordInput();

    void setPassword(SecureString password);

    void showPasswordStrength();

    void clearPassword();

    void showPasswordMismatch();

    void showPasswordSaved();

    void showPasswordRequired();
}
