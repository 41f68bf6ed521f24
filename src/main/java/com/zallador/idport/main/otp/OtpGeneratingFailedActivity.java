/*
 * Error screen for a failed code generation, built on BaseErrorActivity by supplying the title,
 * description, bottom button text and its close action, with 0 and null given for the top button
 * and the progress calls left empty. The close action finishes with the same slide-down exit as
 * the code screen.
 */
package com.zallador.idport.main.otp;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.Nullable;

import com.zallador.idport.base.BaseErrorActivity;
import com.zallador.idport.R;

public class OtpGeneratingFailedActivity extends BaseErrorActivity {

    @Override
    protected String getErrorCode() {
        return "F3";
    }

    @Override
    protected int titleText() {
        return R.string.error_otp_failed_title;
    }

    @Override
    protected int descriptionText() {
        return R.string.error_otp_failed_description;
    }

    @Override
    protected int topButtonText() {
        return 0;
    }

    @Nullable
    @Override
    protected View.OnClickListener topClickListener() {
        return null;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_otp_failed_bottom_button;
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return view -> onCloseClicked(view);
    }

    private void onCloseClicked(View view) {
        // Same 800 ms guard as the code screen: a second press inside that window is dropped, so
        // finish and the exit animation run once.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        finish();
        overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    public static Intent createIntent(Context context) {
        return new Intent(context, OtpGeneratingFailedActivity.class);
    }
}
