/*
 * Loading screen that, one second after it is created, asks its PinSplashPresenter to start work
 * with the application context. It then moves on when the presenter calls back as a ConfirmView. A
 * confirmation opens the username-entry screen with the session key and closes this one, while
 * messages fill the base class's value text.
 */
package com.zallador.idport.activation;

import app.activation.PinSplashPresenter;

import app.view.ConfirmView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zallador.idport.R;
import com.zallador.idport.base.BaseQrLoadingActivity;

public class LoadingActivationCodeActivity extends BaseQrLoadingActivity<ConfirmView, PinSplashPresenter> implements ConfirmView {

    public static Intent createIntent(Context context, String pin) {
        Intent intent = new Intent(context, LoadingActivationCodeActivity.class);
        intent.putExtra("pin", pin);
        return intent;
    }

    @Override
    protected String getErrorCode() {
        return "A8";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModelView(this);

        // The delay is set up on every creation, including a recreation from saved state, and
        // hands the presenter the application context.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getViewModel().onAttachContext(context.getApplicationContext());
            }
        }, 1000);
    }

    @Override
    public void showConfirmation(String sessionKey) {
        startActivity(EnterUsernameActivity.createIntentWithPin(context, sessionKey));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
        // Finishing here means back from the username screen does not return to this loading
        // screen.
        finish();
    }

    @Override
    public void showMessages(String... args) {
        // Needs at least one argument, and the first is inserted into the loading message.
        txtValue.setText(getString(R.string.loading_activationcode_value_message, args[0]));
    }
}
