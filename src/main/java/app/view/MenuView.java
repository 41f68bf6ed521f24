package app.view;

import app.view2.PinEntryView;

/**
 * Extends app.view2.PinEntryView through its import, not the PinEntryView in this package.
 */
public interface MenuView extends PinEntryView {
    void showMenu();

    void hideMenu();

    void openSettings();

    void showSplash();

    void showTutorial();

    void showConsent();

    void showWelcome();

    void showHome();
}
