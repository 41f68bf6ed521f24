/*
 * Error screen logged as "E5". Its top button asks for confirmation and then deactivates through
 * DeactivationViewModel, and its bottom button opens the launcher. The activity is both the view
 * and the ResultCallbacks for its view model. showProgress and hideProgress wrap the request in a
 * non-cancelable dialog. onSuccess goes to the launcher and onError to the network error screen,
 * and each closes this screen. onCreate reads the dialog text color from the domain's config
 * before binding itself as the view.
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

import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.LauncherActivity;
import com.zallador.idport.base.BaseErrorActivity;

import timber.log.Timber;
import com.zallador.idport.R;

public class InstanceBlockedActivity extends
		BaseErrorActivity<ResultCallbacks, DeactivationViewModel> implements
		ResultCallbacks {

	/**
	 * Holds the last progress dialog shown. hideProgress dismisses it but keeps the reference.
	 */
	private MaterialDialog progressDialog;

	/**
	 * 0 means no color was configured, so dialogs keep their default content color.
	 */
	private int dialogTextColor = 0;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, InstanceBlockedActivity.class);
		SpocUtils.withClearTaskFlags(intent);
		return intent;
	}

	private void onLauncherClicked(View v) {
		// Clicks within 800 ms of the last accepted one are dropped. Both buttons share
		// lastClickTime, so a quick press of the other button is dropped too.
		if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		startActivity(LauncherActivity.Companion.createIntent(context));
	}

	private void onDeactivateClicked(View v) {
		if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		showDeactivateDialog();
	}

	private void showDeactivateDialog() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.title(R.string.deactivate_dialog_title)
				.content(R.string.deactivate_dialog_message)
				.positiveText(R.string.deactivate_dialog_positive)
				.negativeText(R.string.deactivate_dialog_negative)
				.onPositive(this::onDeactivateConfirmed);
		// Colors are applied only when non-zero; otherwise the dialog keeps its default colors.
		if (dialogAccentColor != 0) {
			builder.positiveColor(dialogAccentColor);
			builder.negativeColor(dialogAccentColor);
		}
		if (dialogTextColor != 0) {
			builder.contentColor(dialogTextColor);
		}
		builder.show();
	}

	private void onDeactivateConfirmed(MaterialDialog dialog, DialogAction which) {
		// The view model reports the outcome back through onSuccess or onError.
		getViewModel().deactivate2(context);
	}

	@Override
	public void showNetworkError() {
		startActivity(NetworkErrorActivity.createIntent(context));
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		// finish closes this screen after the network error screen is started.
		finish();
	}

	@Override
	public void showProgress() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.cancelable(false).progress(true, 0).content(R.string.please_wait);
		if (dialogAccentColor != 0) {
			builder.widgetColor(dialogAccentColor);
		}
		progressDialog = builder.show();
	}

	@Override
	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onSuccess() {
		startActivity(LauncherActivity.Companion.createIntent(context));
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	@Override
	public void onError() {
		showNetworkError();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If the client cannot be created or no snapshot exists, the catch logs the error and
			// dialogTextColor stays 0. A missing "dialog.text" entry also yields 0 through its
			// default.
			ConfigClient manager = EitherKt.resolveOr(ConfigClient.create(context), InstanceBlockedActivity::failSpocCreation);
			String domain = AppPreferences.getInstance(context).getTmpDomain();
			ConfigSnapshot snapshot = manager.getConfig(domain);
			if (snapshot == null) {
				throw new RuntimeException("SpocConfig not found for domain: " + domain);
			}
			ConfigAssetReaderFactory factory = ConfigAssetReaderFactory.INSTANCE;
			dialogTextColor = factory.createReader(snapshot).getColorOrDefault("dialog.text", 0);
		} catch (Exception e) {
			Timber.e(e);
		}
		// Binds this activity as the view model's view after super.onCreate. This also runs when
		// reading the color failed.
		setModelView(this);
	}

	private static Object failSpocCreation(Object error) {
		throw new RuntimeException("Failed to create SpocManager instance.");
	}

	@Override
	protected String getErrorCode() {
		return "E5";
	}

	@Override
	protected @StringRes int titleText() {
		return R.string.error_instance_blocked_title;
	}

	@Override
	protected @StringRes int descriptionText() {
		return R.string.error_instance_blocked_description;
	}

	@Override
	protected @StringRes int topButtonText() {
		return R.string.error_instance_blocked_top_button;
	}

	@Override
	protected View.OnClickListener topClickListener() {
		// The top button goes through the confirmation dialog rather than deactivating at once.
		return this::onDeactivateClicked;
	}

	@Override
	protected @StringRes int bottomButtonText() {
		return R.string.error_instance_blocked_bottom_button;
	}

	@Override
	protected View.OnClickListener bottomClickListener() {
		return this::onLauncherClicked;
	}
}
