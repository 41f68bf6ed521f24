package app.view;

import app.view2.PinEntryView;

/**
 * Extends app.view2.PinEntryView through its import, not the PinEntryView in this package.
 */
public interface MenuView extends PinEntryView {

    void hideMenu();

    void openSettings();

    void showSplash();

    void showTutorial();

    void showConsent();

    void showWelcome();

    void showHome();

    /** Input is locked and back is ignored while a request runs. */
    void blockBack();

    /** Input and back work again. */
    void unblockBack();

    void clearDots();

    void onDeletePressed();

    @Override
    default void resetPin() {
        blockBack();
    }

    @Override
    default void showFingerprint() {
        unblockBack();
    }

    /** A digit was deleted. */
    @Override
    default void onBack() {
        onDeletePressed();
    }

    /** The request has ended. */
    default void hideLoading() {
        unblockBack();
    }

    /** Activation finished: on to the home screen. */
    default void showMenu() {
        showHome();
    }

    /** The PIN chosen is too weak. */
    default void showWeakPinWarning() {
        showConsent();
    }
}
