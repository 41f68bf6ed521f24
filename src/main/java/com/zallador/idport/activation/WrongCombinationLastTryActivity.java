/*
 * Shows the last-try wrong-combination error screen through BaseErrorActivity's hooks. Both
 * buttons share one lastClickTime and the 800 ms check. The top button restarts the welcome screen
 * with clear-task flags, and the bottom button opens the launcher screen. The progress hooks do
 * nothing.
 */
package com.zallador.idport.activation;

import app.auth.SpocUtils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.LauncherActivity;
import com.zallador.idport.R;
import com.zallador.idport.base.BaseErrorActivity;

public class WrongCombinationLastTryActivity extends BaseErrorActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, WrongCombinationLastTryActivity.class);
        // SpocUtils adds its clear-task flags before the intent is returned.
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
        return R.string.error_wrongcombinationlasttry_title;
    }

    @Override
    protected int descriptionText() {
        return R.string.error_wrongcombinationlasttry_description;
    }

    @Override
    protected int topButtonText() {
        return R.string.error_wrongcombinationlasttry_top_button;
    }

    @Override
    protected View.OnClickListener topClickListener() {
        return this::onRetryClick;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_wrongcombinationlasttry_bottom_button;
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::onLauncherClick;
    }

    private void onRetryClick(View v) {
        // Mis-click prevention, using threshold of 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) return;
        // The stamp is shared with onLauncherClick, so a retry at 1 000 ms followed by a launcher
        // tap at 1 500 ms drops the second.
        lastClickTime = SystemClock.elapsedRealtime();

        startActivity(WelcomeActivity.createClearTaskIntent(context));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
    }

    private void onLauncherClick(View v) {
        // Mis-click prevention, using threshold of 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) return;
        // Same guard as onRetryClick, so a second tap on either button within 800 ms of an
        // accepted one is ignored.
        lastClickTime = SystemClock.elapsedRealtime();

        // Uses the default transition, and this screen stays behind the launcher screen.
        startActivity(LauncherActivity.Companion.createIntent(context));
    }

    @Override
    protected String getErrorCode() {
        return "A30";
    }
}
