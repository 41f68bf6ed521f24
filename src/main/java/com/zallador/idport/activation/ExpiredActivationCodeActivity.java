/*
 * Shows the expired-activation-code error screen by filling BaseErrorActivity's hooks with fixed
 * strings, one button and an error code. Only the bottom button gets a text and a click action,
 * while the top button's hooks return 0 and null. Pressing the bottom button restarts the welcome
 * screen with clear-task flags.
 */
package com.zallador.idport.activation;

import app.auth.SpocUtils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.R;
import com.zallador.idport.base.BaseErrorActivity;

public class ExpiredActivationCodeActivity extends BaseErrorActivity {

    /**
     * SpocUtils adds its clear-task flags before the intent is returned.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ExpiredActivationCodeActivity.class);
        SpocUtils.withClearTaskFlags(intent);
        return intent;
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    protected int titleText() {
        return R.string.error_expiredactivationcode_title;
    }

    @Override
    protected int descriptionText() {
        return R.string.error_expiredactivationcode_description;
    }

    @Override
    protected int topButtonText() {
        return 0;
    }

    @Override
    protected View.OnClickListener topClickListener() {
        return null;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_expiredactivationcode_top_button;
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::onRetryClick;
    }

    private void onRetryClick(View v) {
        // Mis-click prevention, using threshold of 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) return;
        lastClickTime = SystemClock.elapsedRealtime();

        startActivity(WelcomeActivity.createClearTaskIntent(context));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
    }

    @Override
    protected String getErrorCode() {
        return "A28";
    }
}
