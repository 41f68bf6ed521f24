/*
 * Confirmation screen shown after the PIN has changed; it colours itself from the domain config
 * and closes on its single button or on back. Colours are read once in applyTheme into locals and
 * applied directly, with no error palette to switch to. Back is routed through the button handler,
 * so both share the same 800 ms tap filter.
 */
package com.zallador.idport.main.changepin;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.zallador.idport.R;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.idport.base.ViewModelCoreActivity;

import timber.log.Timber;

public class PinChangedSuccessfulyActivity extends ViewModelCoreActivity {

	@BindView(R.id.txt_text)
	TextView txtText;

	@BindView(R.id.txt_title)
	TextView txtTitle;

	@BindView(R.id.btn_ok)
	Button btnOK;

	@BindView(R.id.imgMainImage)
	ImageView imgMainImage;

	@BindView(R.id.constraint_root_view)
	ConstraintLayout constraintRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_changed);
		ButterKnife.bind(this);

		applyTheme();

		setModelView(this);
	}

	/**
	 * Uses the same config lookup as the change-PIN screen, with dark or light keys chosen by
	 * preference. Any failure, including a button background that is not a GradientDrawable, is
	 * logged, and views not yet coloured keep their layout colours.
	 */
	private void applyTheme() {
		try {
			// Throwing from the getOrElse fallback turns a failed client creation into an
			// exception for the catch below.
			ConfigClient configClient = EitherKt.getOrElse(ConfigClient.create(context), (failure) -> {
				throw new RuntimeException("Failed to create SpocManager instance.");
			});

			AppPreferences prefs = AppPreferences.getInstance(context);
			String domain = prefs.getTmpDomain();
			ConfigSnapshot config = configClient.getConfig(domain);

			if (config == null) {
				throw new RuntimeException("SpocConfig not found for domain: " + domain);
			}

			ConfigAssetReader reader = ConfigAssetReaderFactory.INSTANCE.createReader(config);

			int bgColor;
			int statusBarColor;
			int btnStrokeColor;
			int mainImageColor;
			int titleColor;
			int textColor;
			int btnTextColor;

			if (prefs.isAllowDarkMode()) {
				bgColor = reader.getColor("dark.activity.bg");
				statusBarColor = reader.getColor("dark.main.statusbar.bg");
				btnStrokeColor = reader.getColor("dark.activity.button.secondary.stroke");
				mainImageColor = reader.getColor("dark.activity.illustration");
				titleColor = reader.getColor("dark.activity.title");
				textColor = reader.getColor("dark.activity.text");
				btnTextColor = reader.getColor("dark.activity.button.secondary.text");
			} else {
				bgColor = reader.getColor("activity.bg");
				statusBarColor = reader.getColor("main.statusbar.bg");
				btnStrokeColor = reader.getColor("activity.button.secondary.stroke");
				mainImageColor = reader.getColor("activity.illustration");
				titleColor = reader.getColor("activity.title");
				textColor = reader.getColor("activity.text");
				btnTextColor = reader.getColor("activity.button.secondary.text");
			}

			constraintRootView.setBackgroundColor(bgColor);
			SpocUtils.setStatusBarColor(this, statusBarColor);
			imgMainImage.setColorFilter(mainImageColor);
			txtTitle.setTextColor(titleColor);
			txtText.setTextColor(textColor);

			// The button's outline is recoloured by editing its GradientDrawable in place. The
			// stroke width comes from an integer resource, so the outline thickness is set there.
			GradientDrawable btnBackground = (GradientDrawable) btnOK.getBackground();
			btnBackground.setStroke(getResources().getInteger(R.integer.activity_button_width_default), btnStrokeColor);
			btnOK.setBackground(btnBackground);
			btnOK.setTextColor(btnTextColor);

		} catch (Exception ex) {
			Timber.e(ex);
		}
	}

	@OnClick(R.id.btn_ok)
	void onButtonClicked() {
		// Ignores calls within 800 ms of the last accepted one; for example, a back press 300 ms
		// after a button tap does nothing.
		if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		finish();
		overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
	}

	@Override
	public void onBackPressed() {
		// Back reuses the button path, so it gets the same debounce and slide-down exit.
		onButtonClicked();
	}

	public static Intent createPinChangedIntent(Context context) {
		return new Intent(context, PinChangedSuccessfulyActivity.class);
	}

	@Override
	protected String getErrorCode() {
		// Fixed code C2 for this screen.
		return "C2";
	}

}
