/*
 * Base view model for PIN entry that keeps the typed digits in a SecureString and forwards each
 * key press to the view. onBindView reads the maximum length from the pinLength config value and
 * then shows the PIN screen. onDigitPressed appends digits up to that length, and onDeletePressed
 * removes the last digit. releasePin wipes the stored PIN and drops it.
 */
package com.zallador.idport.base.viewmodel;

import app.auth.AppPreferences;

import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import app.view2.PinEntryView;

import android.content.Context;

import com.zallador.sensitiveuserinputview.SecureString;

import Outcomes.EitherKt;

import timber.log.Timber;

public abstract class PinViewModel<T extends PinEntryView> extends ErrorHandlingViewModel<T> {

    protected SecureString pin = null;
    /**
     * Stays -1 until a length is loaded. While it is -1, no digit after the first is kept.
     */
    protected int maxPinLength = -1;

    private void appendDigit(char digit) {
        int len = pin != null ? pin.length() : 0;
        // A missing or empty PIN is replaced by a new one-digit SecureString. After that, digits
        // are added only while the length is below maxPinLength, so with a maximum of 4 a fifth
        // digit is dropped.
        if (len == 0) {
            pin = new SecureString(new char[]{digit});
            return;
        }
        if (len < maxPinLength) {
            pin.append(digit);
        }
    }

    private int loadPinLength(Context context) {
        ConfigClient client = EitherKt.resolveOr(ConfigClient.create(context), PinViewModel::failSpocCreation);
        String domain = AppPreferences.getInstance(context).getTmpDomain();
        ConfigSnapshot snapshot = client.getConfig(domain);
        if (snapshot == null) {
            throw new RuntimeException("SpocConfig not found for domain: " + domain);
        }
        return snapshot.getInt("pinLength");
    }

    private void clearPin() {
        if (pin != null) {
            if (pin.length() > 0) {
                pin.deleteLast();
            }
        }
    }

    public void onDeletePressed() {
        clearPin();
        getViewOptional().onBack();
    }

    public void onDigitPressed(char digit) {
        appendDigit(digit);
        getViewOptional().appendDigit(digit);
    }

    @Override
    public void onBindView(T view) {
        super.onBindView(view);

        try {
            // A failed load is only logged and keeps the previous maximum, and the PIN screen is
            // still shown.
            maxPinLength = loadPinLength(view.provideContext());
        } catch (Exception e) {
            Timber.e(e);
        }

        view.showPinScreen();
    }

    public void releasePin() {
        if (pin != null) {
            // Clears the contents before dropping the reference.
            pin.clear();
            pin = null;
        }
    }

    private static Object failSpocCreation(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }

    public void setPin(SecureString pin) {
        this.pin = pin;
    }
}
