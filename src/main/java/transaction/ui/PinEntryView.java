package transaction.ui;

/**
 * Shares its simple name with its parent, so the parent has to stay fully qualified here.
 */
public interface PinEntryView extends app.view2.PinEntryView
{
    void showPinError();

    void clearPin();

    /** Fingerprint sign-in has been switched on. */
    void onFingerprintEnabled();

    void onDeletePressed();

    default void hideProgress4() {
        onFingerprintEnabled();
    }

    void showPinPrompt();

    /** A digit was deleted. */
    @Override
    default void onBack() {
        onDeletePressed();
    }

    /** Input is locked while a request runs. */
    @Override
    default void resetPin() {
        showProgress();
    }

    @Override
    default void showFingerprint() {
        hideProgress();
    }
}
