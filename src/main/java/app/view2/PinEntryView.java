/*
 * Adds PIN screen operations to BaseView: digit entry, reset, fingerprint, back and a Context.
 */
package app.view2;

import android.content.Context;

public interface PinEntryView extends BaseView {
    void showPinScreen();

    void showFingerprint();

    void onBack();

    void appendDigit(char digit);

    Context provideContext();

    void resetPin();
}
