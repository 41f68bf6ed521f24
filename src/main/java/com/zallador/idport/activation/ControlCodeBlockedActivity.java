package com.zallador.idport.activation;

import app.auth.SpocUtils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.LauncherActivity;
import com.zallador.idport.base.BaseErrorActivity;

/**
 * Error screen with code "A25". The top button opens the welcome screen and the bottom button
 * opens the launcher.
 */
public class ControlCodeBlockedActivity extends BaseErrorActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ControlCodeBlockedActivity.class);
        SpocUtils.withClearTaskFlags(intent);
        return intent;
    }

    private void openLauncher(View view) {
        // 800 ms debounce on the shared lastClickTime. A tap at 1000 ms followed by one at 1500 ms
        // starts only one activity.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) return;
        lastClickTime = SystemClock.elapsedRealtime();
        startActivity(LauncherActivity.Companion.createIntent(context));
    }

    private void openWelcome(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) return;
        lastClickTime = SystemClock.elapsedRealtime();
        startActivity(WelcomeActivity.createClearTaskIntent(context));
        overridePendingTransition(2130772011, 2130772001);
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
        return 2131951818;
    }

    @Override
    protected View.OnClickListener topClickListener() {
        return this::openWelcome;
    }

    @Override
    protected int topButtonText() {
        return 2131951819;
    }

    @Override
    protected int descriptionText() {
        return 2131951820;
    }

    @Override
    protected int titleText() {
        return 2131951822;
    }
}
