/*
 * Wires the custom numeric keyboard of a PIN screen to its view model. showPinScreen installs a
 * listener that forwards digit and delete presses to the view model and vibrates on every key
 * press. The keyboard field is filled by view binding, so these methods need the layout to be
 * bound first.
 */
package com.zallador.idport.base;

import app.auth.SpocUtils;

import app.view2.PinEntryView;

import android.content.Context;
import android.view.View;

import butterknife.BindView;

import com.zallador.idport.R;

import com.zallador.idport.base.viewmodel.PinViewModel;
import com.zallador.numerickeyboard.CustomKeyboard;

import keyboard.PressedActionsListener;

public abstract class BaseCustomKeyboardActivity<T extends PinEntryView, S extends PinViewModel<T>>
        extends ServerCallActivity<T, S> implements PinEntryView {

    @BindView(R.id.custom_keyboard)
    protected CustomKeyboard customKeyboard;

    @Override
    public void showPinScreen() {
        customKeyboard.setPressedActionsListener(new PressedActionsListener() {
            @Override
            public void onDigitPressed(char digit) {
                getViewModel().onDigitPressed(digit);
                SpocUtils.vibrateOnTap(context);
            }

            @Override
            public void onDeletePressed() {
                getViewModel().onDeletePressed();
                SpocUtils.vibrateOnTap(context);
            }

            @Override
            public void onOwnKeyPressed(View view) {
                // The keyboard's own key only vibrates; nothing is sent to the view model.
                SpocUtils.vibrateOnTap(context);
            }
        });
    }

    @Override
    public Context provideContext() {
        // Gives callers the application context rather than the activity itself.
        return context.getApplicationContext();
    }

    public void disableKeyboard() {
        customKeyboard.disable();
    }

    public void enableKeyboard() {
        customKeyboard.enable();
    }
}
