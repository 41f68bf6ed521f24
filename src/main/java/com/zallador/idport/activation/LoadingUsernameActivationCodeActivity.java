/*
 * Loading screen that runs a LoginPresenter login once and then routes the user by which
 * CodeEntryView callback the presenter makes. Four callbacks (resend, clear input, expired,
 * accepted) all end on the invalid-QR error screen. Others open PIN choice, control-code entry,
 * the blocked screen or home. Callbacks that end the flow call finish, but the two
 * KeepInstancesActivity callbacks leave this screen open behind the next. The intent extras carry
 * the username, pin and configuration id.
 */
package com.zallador.idport.activation;

import app.activation.LoginPresenter;

import app.view.CodeEntryView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zallador.idport.R;
import com.zallador.idport.base.BaseQrLoadingActivity;
import com.zallador.idport.main.HomeActivity;
import com.zallador.sensitiveuserinputview.SecureString;

public class LoadingUsernameActivationCodeActivity extends BaseQrLoadingActivity<CodeEntryView, LoginPresenter> implements CodeEntryView {

    public static Intent createIntent(Context context, String username, String pin, String spocConfId) {
        Intent intent = new Intent(context, LoadingUsernameActivationCodeActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("pin", pin);
        intent.putExtra("spoc_conf_id", spocConfId);
        return intent;
    }

    @Override
    protected String getErrorCode() {
        return "A9";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModelView(this);

        // Only a first creation schedules the login, so a recreation with saved state, such as
        // after rotation, does not send it again.
        if (savedInstanceState == null) {
            new Handler().postDelayed(this::loadActivationData, 1000);
        }
    }

    @Override
    public void showMessages(String... args) {
        // Needs at least two arguments, placed into the message in order.
        txtValue.setText(getString(R.string.loading_username_activationcode_value_message, args[0], args[1]));
    }

    @Override
    public void showCodeResend() {
        openInvalidQrScreen();
    }

    @Override
    public void showCodeHint() {
        startActivity(ChoosePinActivity.createIntent(context, false));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
        finish();
    }

    @Override
    public void clearCodeInput() {
        openInvalidQrScreen();
    }

    @Override
    public void setCode(SecureString activationCode) {
        // No finish here, so this loading screen stays in the back stack under the next one.
        startActivity(KeepInstancesActivity.IntentFactory.createIntentWithInput(context, activationCode));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
    }

    @Override
    public void focusCodeInput() {
        startActivity(KeepInstancesActivity.IntentFactory.createIntent(context));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
    }

    @Override
    public void showCodeError(int remainingTries, String dates) {
        // remainingTries and dates go unchanged into the control-code screen's new-PIN intent.
        startActivity(EnterControlCodeActivity.createIntentWithNewPin(context, remainingTries, dates));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
        finish();
    }

    @Override
    public void showCodeExpired() {
        openInvalidQrScreen();
    }

    @Override
    public void showCodeInput() {
        startActivity(ActivationCodeBlockedActivity.createIntent(context));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
        finish();
    }

    @Override
    public void hideCodeInput() {
        startActivity(HomeActivity.createIntent(context));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
        finish();
    }

    @Override
    public void showCodeResult(int limitCt, String expiration, SecureString spocToken) {
        // The intent is built from spocToken before clear() runs on it, so this order has to stay.
        startActivity(EnterControlCodeActivity.createIntentWithCode(context, limitCt, expiration, spocToken));
        spocToken.clear();
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
        finish();
    }

    @Override
    public void showCodeAccepted() {
        openInvalidQrScreen();
    }

    private void loadActivationData() {
        // Called from the one-second delay set in onCreate, with the application context.
        getViewModel().login(context.getApplicationContext());
    }

    /**
     * Shared by the four callbacks that end on the invalid-QR screen, and finishing here removes
     * this loading screen.
     */
    private void openInvalidQrScreen() {
        startActivity(InvalidActivationQrCodeActivity.createIntent(context));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
        finish();
    }
}
