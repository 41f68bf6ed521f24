/*
 * Error screen that reports code A31 when activation fails; the PIN screen shows it through
 * showSplash. It supplies the title, description and bottom-button texts and leaves the top button
 * without listener or text. The bottom button sends the user to the welcome screen.
 */
package com.zallador.idport.activation;

import app.auth.SpocUtils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.base.BaseErrorActivity;
import com.zallador.idport.R;

public class ActivationFailedActivity extends BaseErrorActivity {
    /**
     * Built through SpocUtils.withClearTaskFlags, the same way as the other activation error
     * screens.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ActivationFailedActivity.class);
        SpocUtils.withClearTaskFlags(intent);
        return intent;
    }

    @Override
    protected String getErrorCode() {
        return "A31";
    }

    @Override
    protected View.OnClickListener topClickListener() {
        return null;
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::onWelcomeClicked;
    }

    @Override
    protected int descriptionText() {
        return R.string.error_activation_failed_description;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_activation_failed_bottom_button;
    }

    @Override
    protected int topButtonText() {
       return 0;
    }

    @Override
    protected int titleText() {
        return R.string.error_activation_failed_title;
    }

    @Override
    public void showProgress() {
        // NO OP
    }

    @Override
    public void hideProgress() {
        // NO OP
    }

    private void onWelcomeClicked(View view) {
        // Ignores taps within 800 ms of the previous accepted tap. elapsedRealtime counts from
        // boot, so the difference stays valid when the wall clock changes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        startActivity(WelcomeActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }


}
