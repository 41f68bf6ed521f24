/*
 * Fills in the BaseErrorActivity template for the unsupported-OS-version screen. It supplies the
 * title and description resources, a fixed error code and no top button. Its bottom Continue
 * button opens LauncherActivity, and unlike the app-version screen this activity is not finished,
 * so the user can proceed from it.
 */
package com.zallador.idport.error;

import app.auth.SpocUtils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.LauncherActivity;
import com.zallador.idport.R;
import com.zallador.idport.base.BaseErrorActivity;

public class UnsupportedOsVersionActivity extends BaseErrorActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, UnsupportedOsVersionActivity.class);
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
    protected String getErrorCode() {
        return "E9";
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::openLauncher;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.continue_text;
    }

    @Override
    protected View.OnClickListener topClickListener() {
        return null;
    }

    @Override
    protected int topButtonText() {
        return 0;
    }

    @Override
    protected int descriptionText() {
        return R.string.unsupported_os_version_description;

    }

    @Override
    protected int titleText() {
        return R.string.unsupported_os_version_title;
    }

    /**
     * Uses the same 800 ms debounce on lastClickTime as the app-version screen, so a second tap
     * within 800 ms of an accepted one is dropped. The intent comes from LauncherActivity's
     * companion createIntent.
     */
    private void openLauncher(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 800)
            return;
        lastClickTime = SystemClock.elapsedRealtime();
        startActivity(LauncherActivity.Companion.createIntent(context));
    }
}
