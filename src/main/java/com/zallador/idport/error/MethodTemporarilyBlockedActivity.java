/*
 * Shows the temporary method-block error screen (code E8) with a live countdown until the block
 * ends. When the countdown finishes, it opens the home screen and closes itself. createIntent
 * stores the unblock moment in milliseconds. onCreate subtracts the current time from it and runs
 * a one-second CountDownTimer that rewrites the description text on every tick. The buttons work
 * the same way as on the permanent-block screen: the bottom button opens the launcher, and the top
 * button confirms and calls deactivate2. The view model reports back through the ResultCallbacks
 * methods, which show or hide a progress dialog or move to the launcher or network error screen.
 */
package com.zallador.idport.error;

import app.auth.AppPreferences;
import app.auth.SpocUtils;
import app.callbacks.ResultCallbacks;
import app.deactivation.DeactivationViewModel;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import Outcomes.EitherKt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.LauncherActivity;
import com.zallador.idport.base.BaseErrorActivity;
import com.zallador.idport.main.HomeActivity;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;
import com.zallador.idport.R;

/**
 * Shows a countdown until the blocked method can be used again, then opens the home screen.
 */

public class MethodTemporarilyBlockedActivity extends BaseErrorActivity<ResultCallbacks, DeactivationViewModel>
        implements ResultCallbacks {

    private int dialogTextColor = 0;
    private MaterialDialog progressDialog = null;
    /**
     * Created and started in onCreate and cancelled in onDestroy, so that onFinish cannot start
     * the home screen after this activity is gone.
     */
    private CountDownTimer timer = null;

    /**
     * unblockTime is in seconds. The extra stores it in milliseconds, so a value of 90 becomes
     * 90000 under the key "blocked_until".
     */
    public static Intent createIntent(Context context, Long unblockTime) {
        Intent intent = new Intent(context, MethodTemporarilyBlockedActivity.class);
        // Seconds to milliseconds
        intent.putExtra("blocked_until", unblockTime * 1000);
        SpocUtils.withClearTaskFlags(intent);
        return intent;
    }

    private void onLauncherClicked(View view) {
        // Ignore repeated taps within 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        startActivity(LauncherActivity.Companion.createIntent(context));
    }

    private void onDialogClicked(View view) {
        // Ignore repeated taps within 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        showDialog();
    }

    private void showDialog() {
        // The positive button delegates to onDialogConfirmed. The negative button has no callback,
        // so it only closes the dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.deactivate_dialog_title)
                .content(R.string.deactivate_dialog_message)
                .positiveText(R.string.deactivate_dialog_positive)
                .negativeText(R.string.deactivate_dialog_negative)
                .onPositive((dialog, which) -> MethodTemporarilyBlockedActivity.this.onDialogConfirmed(dialog, which));
        // Accent and text colors are applied only when they are non-zero, so a failed config read
        // leaves the builder's default colors.
        if (dialogAccentColor != 0) {
            builder.positiveColor(dialogAccentColor);
            builder.negativeColor(dialogAccentColor);
        }
        if (dialogTextColor != 0) {
            builder.contentColor(dialogTextColor);
        }
        builder.show();
    }

    @Override
    public void showNetworkError() {
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    @Override
    public void showProgress() {
        // An indeterminate, non-cancelable spinner. Its reference is kept so that hideProgress can
        // dismiss it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .cancelable(false)
                .progress(true, 0)
                .content(R.string.please_wait);
        if (dialogAccentColor != 0) {
            builder.widgetColor(dialogAccentColor);
        }
        progressDialog = builder.show();
    }

    @Override
    public void onSuccess() {
        startActivity(LauncherActivity.Companion.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    @Override
    public void hideProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure to create the client throws here and is caught and logged below, so the
            // countdown still starts.
            ConfigClient configClient = EitherKt.getOrElse(ConfigClient.create(context), error -> {
                throw new RuntimeException("Failed to create SpocManager instance.");
            });

            String domain = AppPreferences.getInstance(this.context).getTmpDomain();
            ConfigSnapshot spocConfig = configClient.getConfig(domain);
            if (spocConfig != null) {
                // A default of 0 means no text color, and showDialog checks for that value.
                dialogTextColor = ConfigAssetReaderFactory.INSTANCE.createReader(spocConfig).getColorOrDefault("dialog.text", 0);
            } else {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }
        } catch(Exception ex) {
            Timber.e(ex);
        }

        // The time left in milliseconds, measured against the wall clock. If the extra is missing,
        // the default of 0 makes diff negative. A start time already past also gives zero or less,
        // and a CountDownTimer with zero or less remaining calls onFinish right after start, which
        // goes straight to the home screen.
        long diff = getIntent().getLongExtra("blocked_until", 0) - new Date().getTime();

        // Ticks once per second until diff runs out.
        timer = new CountDownTimer(diff, 1000) {
            @Override
            public void onFinish() {
                startActivity(HomeActivity.createIntent(context));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                MethodTemporarilyBlockedActivity.this.finish();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Hours are not reduced modulo 24, so a block longer than a day shows more than 24
                // hours. Example: millisUntilFinished = 5,400,000 gives hours 1, minutes 90 % 60 =
                // 30 and seconds 5400 % 60 = 0, which displays as 01:30:00.
                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;

                // Each part is padded to at least two digits so that the string resource always
                // receives three fixed-width arguments.
                String hoursFormatted = String.format(Locale.getDefault(), "%02d", hours);
                String minutesFormatted = String.format(Locale.getDefault(), "%02d", minutes);
                String secondsFormatted = String.format(Locale.getDefault(), "%02d", seconds);

                txtDescription.setText(getString(R.string.error_method_temporarily_blocked_description, hoursFormatted, minutesFormatted, secondsFormatted));
            }
        };
        timer.start();

        setModelView(this);
    }

    @Override
    protected void onDestroy() {
        // The timer is null only if onCreate did not get far enough to create it.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void onDialogConfirmed(MaterialDialog dialog, DialogAction dialogAction) {
        // Called from the dialog's positive button. It starts deactivation, whose progress and
        // result come back through the ResultCallbacks methods.
        getViewModel().deactivate2(this.context);
    }

    @Override
    public void onError() {
        showNetworkError();
    }

    @Override
    protected String getErrorCode() {
        return "E8";
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::onLauncherClicked;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_method_temporarily_blocked_bottom_button;
    }

    @Override
    protected View.OnClickListener topClickListener() {
        return this::onDialogClicked;
    }

    @Override
    protected int topButtonText() {
        return R.string.error_method_temporarily_blocked_top_button;
    }

    @Override
    protected int descriptionText() {
        // Returns the same resource that onTick fills with hours, minutes and seconds.
        return R.string.error_method_temporarily_blocked_description;
    }

    @Override
    protected int titleText() {
        return R.string.error_method_temporarily_blocked_title;
    }
}
