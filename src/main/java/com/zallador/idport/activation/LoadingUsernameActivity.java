/*
 * Loading screen that, one second after each creation, asks its UsernamePresenter to show the
 * username. It then forwards the username the presenter returns to the activation-code entry
 * screen and closes. Messages from the presenter fill the base class's value text with their first
 * argument.
 */
package com.zallador.idport.activation;

import app.activation.UsernamePresenter;

import app.view.NoticeView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zallador.idport.R;
import com.zallador.idport.base.BaseQrLoadingActivity;

public class LoadingUsernameActivity extends BaseQrLoadingActivity<NoticeView, UsernamePresenter> implements NoticeView {

    /**
     * One handler per screen, kept so onDestroy can cancel what it posted.
     */
    private final Handler handler = new Handler();

    public static Intent createIntent(Context context, String username) {
        Intent intent = new Intent(context, LoadingUsernameActivity.class);
        intent.putExtra("username", username);
        return intent;
    }

    @Override
    protected String getErrorCode() {
        return "A7";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModelView(this);

        // Runs one second after every creation, including a recreation with saved state. A
        // destroyed screen drops its pending call, so a rotation leaves only the new one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getViewModel().showUsername(context);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, not one
        // specific runnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void showNotice(String username) {
        startActivity(EnterActivationCodeActivity.createIntentWithUsername(context, username));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
        // Finishing keeps this loading screen out of the back stack.
        finish();
    }

    @Override
    public void showMessages(String... args) {
        // Needs at least one argument.
        txtValue.setText(getString(R.string.loading_username_value_message, args[0]));
    }
}
