/*
 * Error screen with two actions: the bottom button opens the launcher, and the top button opens
 * the welcome screen with a slide-up animation. Texts, the error code and both listeners are
 * handed to BaseErrorActivity through the overridden hooks.
 */
package com.zallador.idport.activation;

import app.auth.SpocUtils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.LauncherActivity;
import com.zallador.idport.base.BaseErrorActivity;
import com.zallador.idport.R;

public class ControlCodeBlockedActivity extends BaseErrorActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ControlCodeBlockedActivity.class);
        // The flags are applied to the intent in place; the helper's return value is not used.
        SpocUtils.withClearTaskFlags(intent);
        return intent;
    }

    private void openLauncher(View view) {
        // Ignores a tap within 800 ms of the last accepted tap. lastClickTime is an inherited
        // field that both buttons share, so a tap on one also blocks the other for that window.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) return;
        lastClickTime = SystemClock.elapsedRealtime();
        startActivity(LauncherActivity.Companion.createIntent(context));
    }

    private void openWelcome(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) return;
        lastClickTime = SystemClock.elapsedRealtime();
        startActivity(WelcomeActivity.createClearTaskIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    protected String getErrorCode() {
        return "A25";
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::openLauncher;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_control_code_blocked_bottom_button;
    }

    @Override
    protected View.OnClickListener topClickListener() {
        return this::openWelcome;
    }

    @Override
    protected int topButtonText() {
        return R.string.error_control_code_blocked_top_button;
    }

    @Override
    protected int descriptionText() {
        return R.string.error_control_code_blocked_description;
    }

    @Override
    protected int titleText() {
        return R.string.error_control_code_blocked_title;
    }
}
