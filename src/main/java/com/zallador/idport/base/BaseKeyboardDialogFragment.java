/*
 * Connects the custom numeric keyboard of a PIN fragment to its view model. Digit and delete
 * presses are forwarded, and only digit presses vibrate.
 */
package com.zallador.idport.base;

import app.auth.SpocUtils;

import app.base.ErrorRoutingFragment;

import app.view2.PinEntryView;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import com.zallador.idport.R;

import com.zallador.idport.base.viewmodel.PinViewModel;
import com.zallador.numerickeyboard.CustomKeyboard;

import keyboard.PressedActionsListener;

public abstract class BaseKeyboardDialogFragment<T extends PinEntryView, S extends PinViewModel<T>>
        extends ErrorRoutingFragment<T, S>
        implements PinEntryView {

    @BindView(R.id.custom_keyboard)
    protected CustomKeyboard customKeyboard;

    @Override
    public void showPinScreen() {
        customKeyboard.setPressedActionsListener(new PressedActionsListener() {
            @Override
            public void onDigitPressed(char digit) {
                getViewModel().onDigitPressed(digit);
                // The fragment may be detached when a key press arrives, so vibration is skipped
                // if there is no activity.
                FragmentActivity activity = getActivity();
                if (activity != null){
                    SpocUtils.vibrateOnTap(activity);
                }
            }

            @Override
            public void onDeletePressed() {
                getViewModel().onDeletePressed();
            }

            @Override
            public void onOwnKeyPressed(View view) {

            }
        });
    }

    @Override
    public Context provideContext() {
        // Needs the fragment to be attached, since getContext() is null otherwise; callers get the
        // application context.
        return  getContext().getApplicationContext();
    }
}
