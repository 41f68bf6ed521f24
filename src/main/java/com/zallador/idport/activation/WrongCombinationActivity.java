/*
 * Shows the wrong-combination error screen through BaseErrorActivity's hooks. The top button is
 * guarded by an 800 ms click check and restarts the welcome screen with clear-task flags. The
 * bottom button opens the launcher screen directly, with no check and the default transition. The
 * progress hooks do nothing.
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

public class WrongCombinationActivity extends BaseErrorActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, WrongCombinationActivity.class);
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
        return R.string.error_wrongcombination_title;
    }

    @Override
    protected int descriptionText() {
        return R.string.error_wrongcombination_description;
    }

    @Override
    protected int topButtonText() {
        return R.string.error_wrongcombination_top_button;
    }

    @Override
    protected View.OnClickListener topClickListener() {
        return this::onRetryClick;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_wrongcombination_bottom_button;
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::onLauncherClick;
    }

    private void onRetryClick(View v) {
        // Mis-click prevention, using threshold of 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) return;
        lastClickTime = SystemClock.elapsedRealtime();

        startActivity(WelcomeActivity.createClearTaskIntent(context));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
    }

    private void onLauncherClick(View v) {
        // This screen does not call finish, so it stays behind the launcher screen.
        startActivity(LauncherActivity.Companion.createIntent(context));
    }

    @Override
    protected String getErrorCode() {
        return "A26";
    }
}
