/*
 * Error screen shown when a PIN change fails, built from the texts and the two button handlers
 * that BaseErrorActivity asks for. Retry reopens ChangePinActivity, and cancel just closes this
 * screen.
 */
package com.zallador.idport.main.changepin;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.base.BaseErrorActivity;
import com.zallador.idport.R;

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
		return R.string.change_pin_failed_bottom_button;
	}

	@Override
	protected View.OnClickListener topClickListener() {
		return v -> onRetryClicked(v);
	}

	@Override
	protected int topButtonText() {
		return R.string.change_pin_failed_top_button;
	}

	@Override
	protected int descriptionText() {
		return R.string.change_pin_failed_description;
	}

	@Override
	public void showProgress() {

	}

	@Override
	public void hideProgress() {

	}

	@Override
	protected int titleText() {
		return R.string.change_pin_failed_title;
	}

	private void onCancelClicked(View v) {
		// Taps less than 800 ms after the previous accepted one are ignored. For example, a second
		// tap 500 ms after the first returns here without closing.
		if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
			return;
		}

		lastClickTime = SystemClock.elapsedRealtime();

		finish();
		overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
	}

	private void onRetryClicked(View v) {
		if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
			return;
		}

		lastClickTime = SystemClock.elapsedRealtime();

		// A fresh change-PIN screen is started before this one finishes, so back from it does not
		// lead here.
		startActivity(ChangePinActivity.createChangePinIntent(context));
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	public static Intent createChangePinFailedIntent(Context context) {
		return new Intent(context, ChangePinFailedActivity.class);
	}

}
