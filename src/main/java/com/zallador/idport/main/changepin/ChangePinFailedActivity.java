package com.zallador.idport.main.changepin;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.base.BaseErrorActivity;

/**
 * Error screen shown after a failed change: the top button retries, the bottom button cancels.
 */
public class ChangePinFailedActivity extends BaseErrorActivity {

	@Override
	protected String getErrorCode() {
		return "C3";
	}

	@Override
	protected View.OnClickListener bottomClickListener() {
		return v -> onCancelClicked(v);
	}

	@Override
	protected int bottomButtonText() {
		return 2131951740;
	}

	@Override
	protected View.OnClickListener topClickListener() {
		return v -> onRetryClicked(v);
	}

	@Override
	protected int topButtonText() {
		return 2131951741;
	}

	@Override
	protected int descriptionText() {
		return 2131951742;
	}

	@Override
	public void showProgress() {

	}

	@Override
	public void hideProgress() {

	}

	@Override
	protected int titleText() {
		return 2131951744;
	}

	private void onCancelClicked(View v) {
		// Drops clicks within 800 ms of the last accepted one. For example, clicks at 1000 ms and
		// 1500 ms: the second is ignored.
		if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
			return;
		}

		lastClickTime = SystemClock.elapsedRealtime();

		finish();
		overridePendingTransition(2130772000, 2130772012);
	}

	private void onRetryClicked(View v) {
		if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
			return;
		}

		lastClickTime = SystemClock.elapsedRealtime();

		// Opens a new change-PIN screen and finishes this one, so repeated retries do not stack
		// screens.
		startActivity(ChangePinActivity.createChangePinIntent(context));
		overridePendingTransition(2130772011, 2130772001);
		finish();
	}

	public static Intent createChangePinFailedIntent(Context context) {
		return new Intent(context, ChangePinFailedActivity.class);
	}

}
