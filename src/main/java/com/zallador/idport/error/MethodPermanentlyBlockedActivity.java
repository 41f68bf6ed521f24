/*
 * Shows the permanent method-block error screen (code E7) and offers two ways out. The bottom
 * button reopens the launcher. The top button opens a confirmation dialog whose positive action
 * calls deactivate2 on the view model. This activity implements ResultCallbacks, so the view model
 * reports back through showProgress, hideProgress, onSuccess and onError. onSuccess returns to the
 * launcher, and onError goes to the network error screen. onCreate reads an optional dialog text
 * color from the domain's config and then hands this activity to setModelView.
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
import android.os.SystemClock;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.LauncherActivity;
import com.zallador.idport.base.BaseErrorActivity;

import timber.log.Timber;
import com.zallador.idport.R;

public class MethodPermanentlyBlockedActivity extends BaseErrorActivity<ResultCallbacks, DeactivationViewModel>
        implements ResultCallbacks {

    /**
     * A value of 0 means no color came from the config; in that case showDialog keeps the dialog's
     * default content color. onCreate sets it, and it stays 0 whenever the config lookup fails.
     */
    private int dialogTextColor = 0;
    /**
     * Kept so hideProgress can dismiss the dialog that showProgress opened. It stays null until
     * showProgress runs, which is why hideProgress checks it first.
     */
    private MaterialDialog progressDialog = null;

    /**
     * Builds the start intent and passes it through SpocUtils.withClearTaskFlags before returning
     * it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MethodPermanentlyBlockedActivity.class);
        SpocUtils.withClearTaskFlags(intent);
        return intent;
    }

    private void onLauncherClicked(View view) {
        // Ignore repeated taps within 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // The tap passed the debounce check above, so it opens the launcher screen without
        // finishing this one.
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
        // The negative button has no callback, so it only closes the dialog. The positive button
        // starts deactivation, and its outcome arrives later through the ResultCallbacks methods
        // of this class.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.deactivate_dialog_title)
                .content(R.string.deactivate_dialog_message)
                .positiveText(R.string.deactivate_dialog_positive)
                .negativeText(R.string.deactivate_dialog_negative)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getViewModel().deactivate2(MethodPermanentlyBlockedActivity.this.context);
                    }
                });
        // Both button colors are set only when the inherited accent color is non-zero; otherwise
        // the builder's defaults stay.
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
        // Switches to the network error screen with an upward slide and finishes this screen.
        // onError also lands here.
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    @Override
    public void showProgress() {
        // The dialog is an indeterminate spinner that the user cannot cancel, so it stays up until
        // hideProgress dismisses it.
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
            // If the client cannot be created, the lambda throws, and the catch below logs the
            // error instead of letting onCreate fail.
            ConfigClient configClient = EitherKt.getOrElse(ConfigClient.create(context), error -> {
                throw new RuntimeException("Failed to create SpocManager instance.");
            });

            String domain = AppPreferences.getInstance(this.context).getTmpDomain();
            ConfigSnapshot spocConfig = configClient.getConfig(domain);
            // A missing snapshot is turned into an exception so that it reaches the same logging
            // path as the other config failures.
            if (spocConfig != null) {
                // The default of 0 matches the "no color" check in showDialog.
                dialogTextColor = ConfigAssetReaderFactory.INSTANCE.createReader(spocConfig).getColorOrDefault("dialog.text", 0);
            } else {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }
        } catch(Exception ex) {
            // Config failures are only logged, and the screen still opens with default dialog
            // colors.
            Timber.e(ex);
        }

        // Runs after the config step, whether that step succeeded or failed.
        setModelView(this);
    }

    @Override
    public void onError() {
        showNetworkError();
    }

    @Override
    protected String getErrorCode() {
        // The code this screen reports to the base class.
        return "E7";
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::onLauncherClicked;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_method_permanently_blocked_bottom_button;
    }

    @Override
    protected View.OnClickListener topClickListener() {
        return this::onDialogClicked;
    }

    @Override
    protected int topButtonText() {
        return R.string.error_method_permanently_blocked_top_button;
    }

    @Override
    protected int descriptionText() {
        return R.string.error_method_permanently_blocked_description;
    }

    @Override
    protected int titleText() {
        return R.string.error_method_permanently_blocked_title;
    }
}
