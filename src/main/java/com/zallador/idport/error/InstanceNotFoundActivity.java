/*
 * Error screen logged as "E3" with no progress indicator. The top button opens the welcome screen
 * with a slide-up transition and the bottom button opens the launcher. Each handler ignores clicks
 * within 800 ms of the last accepted one, and the two buttons share that timestamp. Neither
 * handler finishes this activity, so it stays on the back stack.
 */
package com.zallador.idport.error;

import app.auth.SpocUtils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.StringRes;

import com.zallador.idport.LauncherActivity;
import com.zallador.idport.activation.WelcomeActivity;
import com.zallador.idport.base.BaseErrorActivity;
import com.zallador.idport.R;

public class InstanceNotFoundActivity extends
		BaseErrorActivity {

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, InstanceNotFoundActivity.class);
		SpocUtils.withClearTaskFlags(intent);
		return intent;
	}

	private void onLauncherClicked(View v) {
		// After a click accepted at 1000 ms, a click at 1500 ms is dropped. A click at 1800 ms
		// passes and becomes the new reference time.
		if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		startActivity(LauncherActivity.Companion.createIntent(context));
	}

	private void onWelcomeClicked(View v) {
		if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		startActivity(WelcomeActivity.createIntent(context));
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	@Override
	public void showProgress() {
	}

	@Override
	public void hideProgress() {
	}

	@Override
	protected String getErrorCode() {
		// Names this screen in analytics through ViewModelCoreActivity's onCreate.
		return "E3";
	}

	@Override
	protected @StringRes int titleText() {
		return R.string.error_instance_not_found_title;
	}

	@Override
	protected @StringRes int descriptionText() {
		return R.string.error_instance_not_found_description;
	}

	@Override
	protected @StringRes int topButtonText() {
		return R.string.error_instance_not_found_top_button;
	}

	@Override
	protected View.OnClickListener topClickListener() {
		return this::onWelcomeClicked;
	}

	@Override
	protected @StringRes int bottomButtonText() {
		return R.string.error_instance_not_found_bottom_button;
	}

	@Override
	protected View.OnClickListener bottomClickListener() {
		return this::onLauncherClicked;
	}
}
