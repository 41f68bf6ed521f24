/*
 * Shows a blocking error for a rooted device (code A20). The only action is a bottom button that
 * reopens the launcher, while the top button and the progress methods are left empty. createIntent
 * passes its intent through SpocUtils.withClearTaskFlags.
 */
package com.zallador.idport.error;

import app.auth.SpocUtils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.LauncherActivity;
import com.zallador.idport.base.BaseErrorActivity;
import com.zallador.idport.R;

public class RootedDeviceActivity extends BaseErrorActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, RootedDeviceActivity.class);
        SpocUtils.withClearTaskFlags(intent);
        return intent;
    }

    /**
     * Ignores a tap that comes less than 800 ms after the previous one, then opens the launcher
     * without finishing this screen.
     */
    private void onLauncherClicked(View view) {
        // Ignore repeated taps within 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        startActivity(LauncherActivity.Companion.createIntent(context));
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    protected String getErrorCode() {
        return "A20";
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::onLauncherClicked;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_rooted_bottom_button;
    }

    @Override
    protected View.OnClickListener topClickListener() {
        // A null listener together with text 0 means this screen supplies no top button action or
        // label.
        return null;
    }

    @Override
    protected int topButtonText() {
        return 0;
    }

    @Override
    protected int descriptionText() {
        return R.string.error_rooted_description;
    }

    @Override
    protected int titleText() {
        return R.string.error_rooted_title;
    }
}
