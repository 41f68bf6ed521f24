/*
 * Runs the change-PIN screen. It colours itself from the per-domain config and the dark-mode
 * preference, shows keyboard input as dots in pinInput, and hands each completed entry to
 * PinSetupViewModel. The PinView callbacks then swap titles and illustrations, switch between the
 * default and error palettes, show progress, and open the success, failure or network-error
 * screens. Colours read once in applyTheme are kept in fields, so the palettes can be swapped
 * repeatedly without reading the config again.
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
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.zallador.idport.R;
import butterknife.ButterKnife;

import com.zallador.idport.base.BaseCustomKeyboardActivity;
import com.zallador.idport.error.NetworkErrorActivity;
import com.zallador.pininput.PinInputView;

import app.listener.ResultListener;

import app.pin.PinSetupViewModel;

import pinview.PinView;

import timber.log.Timber;

public final class ChangePinActivity
        extends BaseCustomKeyboardActivity<PinView, PinSetupViewModel>
        implements PinView, ResultListener {

    @BindView(R.id.txt_subtitle)
    TextView txtSubtitle;

    @BindView(R.id.pinInput)
    PinInputView pinInput;

    @BindView(R.id.linear_progress)
    LinearLayout linearProgress;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.constraint_root_view)
    ConstraintLayout constraintRootView;

    @BindView(R.id.img_change_pin_main_illu)
    ImageView imgChangePinMainIllu;

    @BindView(R.id.relative_pin_container)
    RelativeLayout relativePinContainer;

    @BindView(R.id.switcher_title)
    TextSwitcher switcherTitle;

    /**
     * Set by resetPin, which also disables the keyboard, and cleared by showFingerprint, which
     * re-enables it. onBackPressed does nothing while it is true.
     */
    private boolean inProgress = false;

    @Override
    protected String getErrorCode() {
        // Fixed code C1 for this screen; the failure and success screens return C3 and C2.
        return "C1";
    }

    // theme colors
    private int statusBarColor;
    private int navBarColor;
    private int bgColor;
    private int titleColor;
    private int pinBarColor;
    private int pinTextColor;
    /**
     * Error palette, applied by applyErrorTheme and the show…Error methods. The non-error fields
     * above are restored by applyDefaultTheme.
     */
    private int errorBgColor;
    private int errorIllustrationColor;
    private int errorPinBarColor;
    private int errorPinTextColor;
    private int errorStatusBarColor;
    private int errorNavBarColor;
    private int errorTitleColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pin);
        // The layout must be inflated before ButterKnife.bind, which looks the annotated views up
        // in it and throws if any is missing.
        ButterKnife.bind(this);
        setupActionBar(1, "");
        // applyTheme writes to the bound views and to customKeyboard, and it reads the PIN length
        // that sizes pinInput, so it has to run after binding.
        applyTheme();
        switcherTitle.setInAnimation(context, R.anim.slide_in_up);
        switcherTitle.setOutAnimation(context, R.anim.slide_out_up);

        // Registers this activity as the ResultListener, so pinInput can report a full entry
        // through onComplete.
        pinInput.setCompletionListener(this);

        setModelView(this);
    }

    /**
     * Looks up the config for the stored domain and picks the dark or light key set. It stores the
     * shared colours in fields, tints the keyboard and spinner, sizes pinInput, then paints the
     * default palette. Any failure, including a missing client or config, is logged and swallowed,
     * so the screen still opens; the remaining steps are skipped and colour fields not yet
     * assigned keep 0.
     */
    private void applyTheme() {
        try {
            // getOrElse runs the lambda on a failed result, and throwing from it turns that
            // failure into an exception for the catch below.
            ConfigClient profileClient = EitherKt.getOrElse(ConfigClient.create(context), (failure) -> {
                throw new RuntimeException("Failed to create SpocManager instance.");
            });

            AppPreferences prefs = AppPreferences.getInstance(context);
            String domain = prefs.getTmpDomain();
            ConfigSnapshot config = profileClient.getConfig(domain);

            if (config == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }

            ConfigAssetReader reader = ConfigAssetReaderFactory.INSTANCE.createReader(config);

            int keyTextColor;
            int deleteColor;
            int bgKeyColor;
            int keyIconColor;
            int progressColor;

            // Both branches read the same keys, the dark branch with a dark. prefix. In both, the
            // progress colour reuses the title key.
            if (prefs.isAllowDarkMode()) {
                statusBarColor = reader.getColor("dark.main.statusbar.bg");
                titleColor = reader.getColor("dark.activity.title");
                bgColor = reader.getColor("dark.activity.bg");
                progressColor = reader.getColor("dark.activity.title");
                navBarColor = reader.getColor("dark.activity.navbar");
                pinBarColor = reader.getColor("dark.activity.pinbar.bg");
                pinTextColor = reader.getColor("dark.activity.pinbar.text");
                deleteColor = reader.getColor("dark.keyboard.delete");
                keyTextColor = reader.getColor("dark.keyboard.text");
                bgKeyColor = reader.getColor("dark.keyboard.bg");
                keyIconColor = reader.getColor("dark.keyboard.icon");
                errorBgColor = reader.getColor("dark.activity.error.bg");
                errorIllustrationColor = reader.getColor("dark.activity.error.illustration");
                errorStatusBarColor = reader.getColor("dark.activity.error.statusbar.bg");
                errorNavBarColor = reader.getColor("dark.activity.error.navbar");
                errorTitleColor = reader.getColor("dark.activity.error.title");
                errorPinBarColor = reader.getColor("dark.activity.error.pinbar.bg");
                errorPinTextColor = reader.getColor("dark.activation.error.pinbar.text");
            } else {
                statusBarColor = reader.getColor("main.statusbar.bg");
                titleColor = reader.getColor("activity.title");
                bgColor = reader.getColor("activity.bg");
                progressColor = reader.getColor("activity.title");
                navBarColor = reader.getColor("activity.navbar");
                pinBarColor = reader.getColor("activity.pinbar.bg");
                pinTextColor = reader.getColor("activity.pinbar.text");
                deleteColor = reader.getColor("keyboard.delete");
                keyTextColor = reader.getColor("keyboard.text");
                bgKeyColor = reader.getColor("keyboard.bg");
                keyIconColor = reader.getColor("keyboard.icon");
                errorBgColor = reader.getColor("activity.error.bg");
                errorIllustrationColor = reader.getColor("activity.error.illustration");
                errorStatusBarColor = reader.getColor("activity.error.statusbar.bg");
                errorNavBarColor = reader.getColor("activity.error.navbar");
                errorTitleColor = reader.getColor("activity.error.title");
                errorPinBarColor = reader.getColor("activity.error.pinbar.bg");
                errorPinTextColor = reader.getColor("activation.error.pinbar.text");
            }

            // customKeyboard comes from BaseCustomKeyboardActivity and is tinted only here, since
            // neither palette method touches it. The keyboard therefore keeps these colours in the
            // error state too.
            customKeyboard.setNumberTint(keyTextColor);
            customKeyboard.setDeleteTint(deleteColor);
            customKeyboard.setRootBackground(bgKeyColor);
            customKeyboard.setOwnKeyTint(keyIconColor);

            // The PIN length comes from the domain config rather than a constant, so the number of
            // digits pinInput expects follows the domain.
            int digits = config.getInt("pinLength");
            pinInput.configure(new PinInputView.PinInputViewBuilder().setDigits(digits));

            // The same method restores colours after an error, so the first paint and any later
            // reset use identical values.
            applyDefaultTheme();

            SpocUtils.setSwitcherTextColor(switcherTitle, titleColor);

            // MULTIPLY multiplies each channel of the spinner drawable by the colour. White pixels
            // become exactly the title colour, while darker pixels stay proportionally darker.
            progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);

        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while inProgress is set. Otherwise the screen closes sliding down, with
        // no enter animation for the screen underneath.
        if (!inProgress) {
            finish();
            overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showCurrentPinError() {
        // setText comes before applyErrorTheme because TextSwitcher puts the new text into its
        // other child and shows it. getCurrentView, which applyErrorTheme recolours, then returns
        // the view holding the new title.
        switcherTitle.setText(getString(R.string.change_pin_wrong_current_title));
        applyErrorTheme();
        // The subtitle is shown in the error colour with a fixed message, and it stays visible
        // until hideSubtitle is called.
        txtSubtitle.setVisibility(View.VISIBLE);
        txtSubtitle.setTextColor(errorTitleColor);
        txtSubtitle.setText(R.string.change_pin_wrong_current_subtitle);
        SpocUtils.vibrateError(context);
    }

    /**
     * Restores every colour that applyErrorTheme changes, from the fields filled by applyTheme.
     * The subtitle's colour returns to the title colour, but its text and visibility are left as
     * they are.
     */
    @Override
    public void applyDefaultTheme() {
        SpocUtils.setStatusBarColor(this, statusBarColor);
        SpocUtils.setActionBarIconTint(this, navBarColor);
        constraintRootView.setBackgroundColor(bgColor);
        imgChangePinMainIllu.setColorFilter(titleColor);
        txtSubtitle.setTextColor(titleColor);
        relativePinContainer.setBackgroundColor(pinBarColor);
        ((TextView) switcherTitle.getCurrentView()).setTextColor(titleColor);
        pinInput.configure(new PinInputView.PinInputViewBuilder().setDotColor(pinTextColor));
    }

    /**
     * Only recolours. Each show…Error caller sets the title and subtitle text and also the
     * subtitle colour, which is left untouched here.
     */
    private void applyErrorTheme() {
        SpocUtils.setActionBarIconTint(this, errorNavBarColor);
        SpocUtils.setStatusBarColor(this, errorStatusBarColor);
        relativePinContainer.setBackgroundColor(errorPinBarColor);
        constraintRootView.setBackgroundColor(errorBgColor);
        imgChangePinMainIllu.setColorFilter(errorIllustrationColor);
        ((TextView) switcherTitle.getCurrentView()).setTextColor(errorTitleColor);
        pinInput.configure(new PinInputView.PinInputViewBuilder().setDotColor(errorPinTextColor));
    }

    @Override
    public void onComplete() {
        getViewModel().submitPin(context.getApplicationContext());
    }

    @Override
    public void resetPin() {
        // Locks input: the keyboard is disabled and back and Up are ignored until showFingerprint
        // clears the flag.
        inProgress = true;
        disableKeyboard();
    }

    @Override
    public void appendDigit(char key) {
        pinInput.addDigit();
    }

    @Override
    public void showFingerprint() {
        inProgress = false;
        enableKeyboard();
    }

    @Override
    public void clearPinDots() {
        pinInput.clearDots();
    }

    @Override
    public void deleteDigit() {
        pinInput.removeDigit();
    }

    @Override
    public void showNewPinError() {
        // Same sequence as showCurrentPinError, with the invalid-new-PIN texts.
        switcherTitle.setText(getString(R.string.change_pin_invalid_new_title));
        applyErrorTheme();
        txtSubtitle.setVisibility(View.VISIBLE);
        txtSubtitle.setTextColor(errorTitleColor);
        txtSubtitle.setText(R.string.change_pin_invalid_new_subtitle);
        SpocUtils.vibrateError(context);
    }

    @Override
    public void showWeakPinError() {
        switcherTitle.setText(getString(R.string.change_pin_weak_title));
        applyErrorTheme();
        txtSubtitle.setVisibility(View.VISIBLE);
        txtSubtitle.setTextColor(errorTitleColor);
        txtSubtitle.setText(R.string.change_pin_weak_subtitle);
        SpocUtils.vibrateError(context);
    }

    @Override
    public void showSuccess() {
        startActivity(PinChangedSuccessfulyActivity.createPinChangedIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        // Finishing after the start removes this screen, so back from the success screen does not
        // return here.
        finish();
    }

    @Override
    public void showProgress() {
        // The progress row replaces the PIN dots, and GONE frees their space; hideProgress
        // restores both.
        linearProgress.setVisibility(View.VISIBLE);
        pinInput.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        linearProgress.setVisibility(View.GONE);
        pinInput.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNetworkError() {
        // Unlike the success and failure paths, this screen is not finished, so closing the
        // network error screen returns here.
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showChangeFailed() {
        startActivity(ChangePinFailedActivity.createChangePinFailedIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        // Finished like showSuccess. The failure screen's retry opens a fresh ChangePinActivity
        // instead of returning to this one.
        finish();
    }

    @Override
    public void showMismatchError() {
        switcherTitle.setText(getString(R.string.change_pin_mismatch_title));
        applyErrorTheme();
        txtSubtitle.setVisibility(View.VISIBLE);
        txtSubtitle.setTextColor(errorTitleColor);
        txtSubtitle.setText(R.string.change_pin_mismatch_subtitle);
        SpocUtils.vibrateError(context);
    }

    @Override
    public void showIllustrationA() {
        imgChangePinMainIllu.setImageDrawable(getResources().getDrawable(R.drawable.illu_change_pin_a));
    }

    @Override
    public void showIllustrationB() {
        imgChangePinMainIllu.setImageDrawable(getResources().getDrawable(R.drawable.illu_change_pin_b));
    }

    @Override
    public void showPinTitleDefault() {
        switcherTitle.setText(getString(R.string.change_pin_title_current));
    }

    @Override
    public void showPinTitleAlt() {
        switcherTitle.setText(getString(R.string.change_pin_title_new));
    }

    @Override
    public void showPinTitle() {
        switcherTitle.setText(getString(R.string.change_pin_title_confirm));
    }

    @Override
    public void hideSubtitle() {
        // INVISIBLE rather than GONE keeps the subtitle's space, so the layout does not shift when
        // it is hidden or shown again.
        txtSubtitle.setVisibility(View.INVISIBLE);
    }

    public static Intent createChangePinIntent(Context context) {
        return new Intent(context, ChangePinActivity.class);
    }
}
