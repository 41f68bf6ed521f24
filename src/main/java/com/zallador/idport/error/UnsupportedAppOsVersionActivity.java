/*
 * Shows the unsupported app or OS version screen (code E11). Its single bottom button sends the
 * user to this app's store listing and closes the screen. createIntent adds
 * SpocUtils.withClearTaskFlags, and the top button and progress methods are left empty.
 */
package com.zallador.idport.error;

import app.auth.SpocUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.base.BaseErrorActivity;

import timber.log.Timber;
import com.zallador.idport.R;

public class UnsupportedAppOsVersionActivity extends BaseErrorActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, UnsupportedAppOsVersionActivity.class);
        SpocUtils.withClearTaskFlags(intent);
        return intent;
    }

    /**
     * Ignores taps less than 800 ms apart. Otherwise it opens the listing for this app's own
     * package name and then finishes, whichever of the two intents was used.
     */
    private void onUpdateClicked(View view) {
        // Ignore repeated taps within 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        final String appPackageName = getPackageName();
        try {
            // Tries the store app's URI scheme first.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException ex) {
            // When no activity handles that scheme, it falls back to the same listing on the
            // store's web page, which a browser can open. That second call is not guarded.
            Timber.e(ex);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

        finish();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    protected String getErrorCode() {
        return "E11";
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::onUpdateClicked;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_unsupported_app_os_bottom_button;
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
        return R.string.error_unsupported_app_os_description;
    }

    @Override
    protected int titleText() {
        return R.string.error_unsupported_app_os_title;
    }
}
