/*
 * Screen where the user types an activation code on a custom keyboard into a masked input, themed
 * from a per-domain configuration. Digits go from the keyboard into SensitiveUserInputView, which
 * hands the finished code back through submitSecureInput to the view model. The continue fab and
 * the show/hide button then call into the view model, which answers through the PinEntryView
 * callbacks. Most callbacks open another activation or error screen with a slide-up animation.
 * resetPin locks input through the inputLocked flag and showFingerprint unlocks it.
 */
package com.zallador.idport.activation;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.activation.UsernameViewModel;

import app.input.SecureInputListener;

import app.view.PinEntryView;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.ColorUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.idport.base.BaseCustomKeyboardActivity;
import com.zallador.idport.error.NetworkErrorActivity;
import com.zallador.idport.main.HomeActivity;
import com.zallador.sensitiveuserinputview.SecureString;
import com.zallador.sensitiveuserinputview.SensitiveUserInputView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import timber.log.Timber;
import com.zallador.idport.R;

public final class EnterActivationCodeActivity extends BaseCustomKeyboardActivity<PinEntryView, UsernameViewModel> implements PinEntryView, SecureInputListener {

    @BindView(R.id.layoutRootView)
    CoordinatorLayout layoutRootView;

    @BindView(R.id.fabContinue)
    FloatingActionButton fabContinue;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.btnShowHide)
    Button btnShowHide;

    @BindView(R.id.txtHint)
    TextView txtHint;

    /**
     * Full and disabled fab colors. applyTheme fills them, and they are reused whenever the fab is
     * enabled, disabled or switches its progress state; they stay 0 until applyTheme assigns them.
     */
    int fabBackgroundColor, fabIconColor, fabDisabledTintColor, fabDisabledIconColor;

    @BindView(R.id.sensitive_user_input)
    protected SensitiveUserInputView sensitiveUserInput;

    /**
     * True between resetPin and showFingerprint; while it is set, back presses are ignored,
     * including the toolbar home button.
     */
    private boolean inputLocked = false;

    /**
     * Same as createIntent, plus the username stored under the extra key "username".
     */
    public static Intent createIntentWithUsername(Context context, String username) {
        Intent intent = createIntent(context);
        intent.putExtra("username", username);
        return intent;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, EnterActivationCodeActivity.class);
    }

    /**
     * Reads the configuration for the domain from AppPreferences.getTmpDomain and colors the
     * screen from it, choosing the dark or the light key set by AppPreferences.isAllowDarkMode.
     * Any failure is logged and leads to showCancelled, which opens the activation-failed screen;
     * this covers a missing configuration or any lookup that throws.
     */
    private void applyTheme() {
        try {
            // If creating the client fails, failSpocCreation throws, so the error reaches the
            // catch below instead of producing a null client.
            ConfigClient configClient = EitherKt.unwrapOrElse(ConfigClient.create(context), EnterActivationCodeActivity::failSpocCreation);
            AppPreferences prefs = AppPreferences.getInstance(context);
            String tmpDomain = prefs.getTmpDomain();
            ConfigSnapshot configSnapshot = configClient.getConfig(tmpDomain);
            // A missing configuration becomes an exception so that it takes the same showCancelled
            // path.
            if (configSnapshot == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + tmpDomain);
            }
            ConfigAssetReader configAssetReader = ConfigAssetReaderFactory.INSTANCE.createReader(configSnapshot);

            // The code length from the configuration is applied to the input view below.
            int pinLength = configSnapshot.getInt("pinLength");

            int layoutRootViewColor;
            int statusBarColor;
            int actionBarIconColor;
            int btnShowHideColor;
            int txtHintColor;
            int sensitiveUserInputTextColor;
            int customKeyboardDeleteColor;
            int customKeyboardTextColor;
            int customKeyboardBackgroundColor;
            int customKeyboardIconColor;
            int sensitiveUserInputDotColor;

            // Both branches fill the same eleven locals and the two fab fields; only the key
            // prefix "dark." differs.
            if (prefs.isAllowDarkMode()) {
                layoutRootViewColor = configAssetReader.getColor("dark.activation.bg");
                statusBarColor = configAssetReader.getColor("dark.activation.statusbar.bg");
                actionBarIconColor = configAssetReader.getColor("dark.activation.navbar");
                btnShowHideColor = configAssetReader.getColor("dark.activation.show");
                txtHintColor = configAssetReader.getColor("dark.activation.input.helper");
                sensitiveUserInputTextColor = configAssetReader.getColor("dark.activation.input.text");
                customKeyboardDeleteColor = configAssetReader.getColor("dark.keyboard.delete");
                customKeyboardTextColor = configAssetReader.getColor("dark.keyboard.text");
                customKeyboardBackgroundColor = configAssetReader.getColor("dark.keyboard.bg");
                customKeyboardIconColor = configAssetReader.getColor("dark.keyboard.icon");
                sensitiveUserInputDotColor = configAssetReader.getColor("dark.activation.input.accent");

                fabBackgroundColor = configAssetReader.getColor("dark.activation.fab.bg");
                fabIconColor = configAssetReader.getColor("dark.activation.fab.icon");
            } else {
                layoutRootViewColor = configAssetReader.getColor("activation.bg");
                statusBarColor = configAssetReader.getColor("activation.statusbar.bg");
                actionBarIconColor = configAssetReader.getColor("activation.navbar");
                btnShowHideColor = configAssetReader.getColor("activation.show");
                txtHintColor = configAssetReader.getColor("activation.input.helper");
                sensitiveUserInputTextColor = configAssetReader.getColor("activation.input.text");
                customKeyboardDeleteColor = configAssetReader.getColor("keyboard.delete");
                customKeyboardTextColor = configAssetReader.getColor("keyboard.text");
                customKeyboardBackgroundColor = configAssetReader.getColor("keyboard.bg");
                customKeyboardIconColor = configAssetReader.getColor("keyboard.icon");
                sensitiveUserInputDotColor = configAssetReader.getColor("activation.input.accent");

                fabBackgroundColor = configAssetReader.getColor("activation.fab.bg");
                fabIconColor = configAssetReader.getColor("activation.fab.icon");
            }

            // set view colors
            layoutRootView.setBackgroundColor(layoutRootViewColor);
            SpocUtils.setStatusBarColor(this, statusBarColor);
            SpocUtils.setActionBarIconTint(this, actionBarIconColor);
            customKeyboard.setNumberTint(customKeyboardTextColor);
            customKeyboard.setDeleteTint(customKeyboardDeleteColor);
            customKeyboard.setBackgroundColor(customKeyboardBackgroundColor);
            customKeyboard.setOwnKeyTint(customKeyboardIconColor);
            txtHint.setTextColor(txtHintColor);
            // Alpha 0x8A is 138 of 255, about 54% opacity; for example, an opaque 0xFF000000
            // becomes 0x8A000000 and the RGB part is kept.
            btnShowHide.setTextColor(ColorUtils.setAlphaComponent(btnShowHideColor, 0x8A));
            // The disabled fab colors are the enabled ones at alpha 0x61, which is 97 of 255 or
            // about 38%; for example, a background of 0xFF2196F3 gives 0x612196F3.
            fabDisabledTintColor = ColorUtils.setAlphaComponent(fabBackgroundColor, 0x61);
            fabDisabledIconColor = ColorUtils.setAlphaComponent(fabIconColor, 0x61);
            // The dots use the text color, and the accent color is used only for focus.
            sensitiveUserInput.setPinLength(pinLength)
                    .setDotColor(sensitiveUserInputTextColor)
                    .setFocusColor(sensitiveUserInputDotColor)
                    .setPinTextColor(sensitiveUserInputTextColor)
                    .refresh();
            // MULTIPLY tints the indeterminate drawable with the fab icon color, so the spinner
            // matches the icon it replaces in showProgress.
            progressBar.getIndeterminateDrawable().setColorFilter(fabIconColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Timber.e(e);
            showCancelled();
        }
    }

    /**
     * Error handler for unwrapOrElse; it never returns, so its Object return type only satisfies
     * the callback signature.
     */
    private static Object failSpocCreation(Object spocError) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }

    @Override
    public void showNetworkError() {
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void appendDigit(char digit) {
        sensitiveUserInput.addDigit(digit);
    }

    @Override
    public void showProgress() {
        // The fab keeps its enabled background while loading; its icon is removed and the progress
        // bar is shown over it.
        ColorStateList colorStateList = ColorStateList.valueOf(fabBackgroundColor);
        fabContinue.setBackgroundTintList(colorStateList);
        fabContinue.setImageResource(0);
        progressBar.setVisibility(View.VISIBLE);
        // move progress bar on top of the fab
        progressBar.setZ(fabContinue.getZ() + 1);
    }

    @Override
    public void showPinPrompt() {
        // Clears every entered digit, and continue is disabled because no code is present any
        // more.
        sensitiveUserInput.clearAll();
        setContinueDisabled();
    }

    @Override
    public void showPinError() {
        startActivity(ActivationCodeBlockedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showSuccess3() {
        // Sets the button label to the show text; showHideLabel sets it to the hide text.
        btnShowHide.setText(R.string.activation_code_show);
    }

    @Override
    public void showCodeSent() {
        // Reveals the entered digits as text; showResend masks them again as dots.
        sensitiveUserInput.showPinText();
    }

    @Override
    public void clearPin() {
        startActivity(ActivationCodeUsedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showAttemptsLeft(int attempts, String message) {
        // Passes the attempt count and message to EnterControlCodeActivity through
        // createIntentWithNewPin; showValidationResult uses createIntentWithCode and also passes
        // the sent code.
        startActivity(EnterControlCodeActivity.createIntentWithNewPin(context, attempts, message));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void lockInput() {
        startActivity(ExpiredActivationCodeActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showFingerprintPrompt() {
        startActivity(ChoosePinActivity.createIntent(context, false));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showResend() {
        sensitiveUserInput.showPinDots();
    }

    @Override
    public void showFingerprint() {
        // Undoes resetPin: re-enables the fab, the keyboard and the show/hide button, and clears
        // inputLocked.
        setContinueEnabled();
        enableKeyboard();
        btnShowHide.setEnabled(true);
        inputLocked = false;
    }

    @Override
    public void showPinSet() {
        startActivity(WrongCombinationLastTryActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showCancelled() {
        startActivity(ActivationFailedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showKeepInstances() {
        startActivity(KeepInstancesActivity.IntentFactory.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void onBack() {
        // Removes the last digit; continue stays disabled until submitSecureInput is called again.
        sensitiveUserInput.deleteDigit();
        setContinueDisabled();
    }

    @Override
    public void showEnteredPin(SecureString pin) {
        // The entered code is passed to KeepInstancesActivity in the intent.
        startActivity(KeepInstancesActivity.IntentFactory.createIntentWithInput(context, pin));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showHideLabel() {
        btnShowHide.setText(R.string.activation_code_hide);
    }

    @Override
    public void hideProgress() {
        ColorStateList colorStateList = ColorStateList.valueOf(fabBackgroundColor);
        fabContinue.setBackgroundTintList(colorStateList);
        fabContinue.setImageResource(R.drawable.ic_continue);
        // The icon set above is tinted with SRC_IN, so only its shape remains, drawn in the
        // configured icon color.
        fabContinue.getDrawable().setColorFilter(fabIconColor, PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void submitSecureInput(SecureString secureString) {
        // Called by the input view through the listener registered in onCreate; the code is stored
        // in the view model before the fab becomes tappable.
        getViewModel().setPin(secureString);
        setContinueEnabled();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while input is locked, so the user cannot leave while input is locked.
        if (inputLocked) return;
        finish();
        // Closes with a slide-down exit rather than the slide-up used when opening the follow-up
        // screens.
        overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_activation_code);
        ButterKnife.bind(this);
        setupActionBar(1, "");
        sensitiveUserInput.setListener(this);
        // applyTheme has to run before setContinueDisabled, because it computes the disabled
        // colors that call uses.
        applyTheme();
        setContinueDisabled();
        // The view is attached to the view model only after the views are bound and themed.
        setModelView(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick
    void onShowHideClicked() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) return;
        lastClickTime = SystemClock.elapsedRealtime();
        // Calls toggleLoading on the view model; it shares the 800 ms debounce and lastClickTime
        // with the fab click.
        getViewModel().toggleLoading();
    }

    @OnClick
    void onFabClicked() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) return;
        lastClickTime = SystemClock.elapsedRealtime();
        // Passes the application context, not the activity, to initialize.
        getViewModel().initialize(context.getApplicationContext());
    }

    @Override
    public void showRetryDialog() {
        startActivity(WrongCombinationActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public void setContinueDisabled() {
        fabContinue.setEnabled(false);
        // The drawable can be null, for example after showProgress clears the image with resource
        // 0; the background is then still recolored.
        if (fabContinue.getDrawable() != null) fabContinue.getDrawable().setColorFilter(fabDisabledIconColor, PorterDuff.Mode.SRC_IN);
        fabContinue.setBackgroundTintList(ColorStateList.valueOf(fabDisabledTintColor));
    }

    public void setContinueEnabled() {
        fabContinue.setEnabled(true);
        if (fabContinue.getDrawable() != null) fabContinue.getDrawable().setColorFilter(fabIconColor, PorterDuff.Mode.SRC_IN);
        fabContinue.setBackgroundTintList(ColorStateList.valueOf(fabBackgroundColor));
    }

    @Override
    public void resetPin() {
        setContinueDisabled();
        // Locks all input: the fab, the keyboard and the show/hide button are disabled, and back
        // presses are ignored until showFingerprint.
        disableKeyboard();
        btnShowHide.setEnabled(false);
        inputLocked = true;
    }

    @Override
    public void hideRetryDialog() {
        startActivity(HomeActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showValidationResult(int attempts, String message, SecureString sentPin) {
        startActivity(EnterControlCodeActivity.createIntentWithCode(context, attempts, message, sentPin));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    protected String getErrorCode() {
        // The code this screen returns to the base activity.
        return "A2";
    }
}
