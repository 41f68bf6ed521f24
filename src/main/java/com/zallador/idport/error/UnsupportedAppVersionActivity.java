/*
 * Fills in the BaseErrorActivity template for the unsupported-app-version screen. It supplies the
 * title and description resources, a fixed error code and no top button. Its one bottom button
 * opens this app's store listing and then finishes the screen.
 */
package com.zallador.idport.error;

import app.auth.SpocUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.R;
import com.zallador.idport.base.BaseErrorActivity;

import timber.log.Timber;

public class UnsupportedAppVersionActivity extends BaseErrorActivity {

    /**
     * Returns an explicit intent to this screen after SpocUtils.withClearTaskFlags has set its
     * flags.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, UnsupportedAppVersionActivity.class);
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
        return "E10";
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::openStore;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.open_store;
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
        return R.string.unsupported_app_version_description;

    }

    @Override
    protected int titleText() {
        return R.string.unsupported_app_version_title;
    }

    private void openStore(View view) {
        // Drops clicks that come within 800 ms of the last accepted one. After a click at 10,000
        // ms elapsed, a click at 10,500 is ignored and a click at 10,900 goes through.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800)
            return;
        lastClickTime = SystemClock.elapsedRealtime();
        String appPackageName =getPackageName();
        // The market: URI needs a store app to handle it. If none does, the same package id is
        // opened as an https store page.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            Timber.e(anfe);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        finish();
    }
}
