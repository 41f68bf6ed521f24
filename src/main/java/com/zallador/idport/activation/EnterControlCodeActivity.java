/*
 * Activity where the user enters a code digit by digit on a custom keyboard and submits it through
 * PinEntryViewModel. Intents from the static factories carry a channel number and a hint argument.
 * onCreate rejects an intent missing either one, shows the matching hint, then loadSpocTheme reads
 * dark- or light-mode colors and the PIN length from the temporary domain's configuration. The
 * view model drives the screen through the PasswordView callbacks: some restyle or lock the input,
 * and others start another activity with a slide-up transition. appendDigit and onBack edit the
 * digits, submitSecureInput receives the finished entry, and the continue button stays disabled
 * until an entry is submitted or showFingerprint re-enables it.
 */
package com.zallador.idport.activation;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.activation.PinEntryViewModel;

import app.input.SecureInputListener;

import app.view.PasswordView;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.idport.R;
import com.zallador.idport.base.BaseCustomKeyboardActivity;
import com.zallador.idport.error.NetworkErrorActivity;
import com.zallador.idport.main.HomeActivity;
import com.zallador.sensitiveuserinputview.SecureString;
import com.zallador.sensitiveuserinputview.SensitiveUserInputView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import timber.log.Timber;

public final class EnterControlCodeActivity extends BaseCustomKeyboardActivity<PasswordView, PinEntryViewModel> implements PasswordView, SecureInputListener {
    /**
     * Filled by EnterControlCodeActivity_ViewBinding when ButterKnife.bind runs in onCreate, so no
     * view field may be touched before that call.
     */
    @BindView(R.id.constraint_root_view) ConstraintLayout constraintRootView;

    @BindView(R.id.switcher_hint) TextSwitcher switcherHint;

    @BindView(R.id.fab_continue) FloatingActionButton fabContinue;

    @BindView(R.id.progress_bar) ProgressBar progressBar;

    @BindView(R.id.btn_show_hide) Button btnShowHide;

    @BindView(R.id.txt_control_code_arrival) TextView txtControlCodeArrival;

    @BindView(R.id.sensitive_user_input)
    protected SensitiveUserInputView sensitiveUserInput;

    /**
     * True from resetPin until showFingerprint clears it; onBackPressed ignores Back while it is
     * set.
     */
    private boolean showFingerprint = false;

    /**
     * Theme colors, each loaded or derived in loadSpocTheme; a field that method never reaches
     * keeps Java's default 0.
     */
    private int colorActivationElement;
    private int colorActivationBg;
    private int statusBarColor;
    private int colorInputAccent;
    private int colorInputText;
    private int colorFabInactive;
    private int colorFabIcon;
    private int colorFabTemp;
    private int colorActivationSubtitle;
    private int colorActivationShow;

    /**
     * Error-state colors used by applyErrorTheme, where a background value of 0 selects a drawable
     * instead of a color.
     */
    private int backgroundColorError;
    private int statusBarColorError;
    private int colorFontError;

    /**
     * Builds on createBaseIntent with new_pin_required false and adds the code under
     * activation_code; the cast selects the Parcelable overload of putExtra, so the object must be
     * Parcelable at runtime or a ClassCastException is thrown.
     */
    public static Intent createIntentWithCode(Context context, int channel, String hintFormatter, SecureString activationCode) {

        Intent intent = createBaseIntent(context, channel, hintFormatter, false);
        intent.putExtra("activation_code", (Parcelable) activationCode);
        return intent;
    }

    /**
     * Shared by both factories. onCreate reads channel and value back and finishes at once if
     * channel is 0 or value is null, so callers must pass a non-zero channel and a non-null hint
     * argument.
     */
    private static Intent createBaseIntent(Context context, int channel, String hintFormatter, boolean isNewPinRequired) {
        Intent intent = SpocUtils.withClearTaskFlags(new Intent(context, EnterControlCodeActivity.class));
        intent.putExtra("channel", channel);
        intent.putExtra("value", hintFormatter);
        intent.putExtra("new_pin_required", isNewPinRequired);
        return intent;
    }

    /**
     * Same extras as createIntentWithCode but without a code, and with new_pin_required set to
     * true.
     */
    public static Intent createIntentWithNewPin(Context context, int channel, String hintFormatter) {
        return createBaseIntent(context, channel, hintFormatter, true);
    }

    /**
     * Each navigation callback in this class starts its target, then calls
     * overridePendingTransition right after startActivity so the slide-up pair replaces the
     * default transition.
     */
    @Override
    public void showNetworkError() {
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Clears the fab icon (resource 0) and raises the spinner one unit above the fab on the Z axis
     * so it draws on top. This leaves getDrawable() null, which is why disableContinueButton and
     * enableContinueButton check for null.
     */
    @Override
    public void showProgress() {
        fabContinue.setBackgroundTintList(ColorStateList.valueOf(colorActivationElement));
        fabContinue.setImageResource(0);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setZ(fabContinue.getZ() + 1.0F);
    }

    @Override
    public void showPasswordHint() {
        startActivity(HomeActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showPasswordRules() {
        startActivity(ControlCodeBlockedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showPasswordError() {
        startActivity(ChoosePinActivity.createIntent(context, false));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

    }

    @Override
    public void showFingerprint() {
        enableContinueButton();
        enableKeyboard();
        btnShowHide.setEnabled(true);
        showFingerprint = false;
    }

    @Override
    public void showActivationStep() {
        startActivity(ActivationFailedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

    }

    @Override
    public void disablePasswordInput() {
        startActivity(KeepInstancesActivity.IntentFactory.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Removes the last digit and disables continue; only submitSecureInput or showFingerprint
     * turns it back on.
     */
    @Override
    public void onBack() {
        sensitiveUserInput.deleteDigit();
        disableContinueButton();
    }

    /**
     * Passes the entered value on to KeepInstancesActivity instead of keeping it in this screen.
     */
    @Override
    public void setPassword(SecureString password) {
        startActivity(KeepInstancesActivity.IntentFactory.createIntentWithInput(context, password));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

    }

    /**
     * Restores the continue icon and applies the icon color to the newly set drawable.
     */
    @Override
    public void hideProgress() {
        fabContinue.setBackgroundTintList(ColorStateList.valueOf(colorActivationElement));
        fabContinue.setImageResource(R.drawable.ic_continue);
        fabContinue.getDrawable().setColorFilter(colorFabIcon, PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Restores the normal, non-error look that applyErrorTheme replaced, and also serves as the
     * first styling pass from loadSpocTheme. A colorActivationBg of 0 falls back to the activation
     * drawable.
     */
    @Override
    public void clearPassword() {
        SpocUtils.setStatusBarColor(this, statusBarColor);
        if (colorActivationBg == 0) {
            constraintRootView.setBackgroundResource(R.drawable.activation);
        } else {
            constraintRootView.setBackgroundColor(colorActivationBg);
        }
        fabContinue.getDrawable().setColorFilter(colorFabTemp, PorterDuff.Mode.SRC_IN);
        SpocUtils.setSwitcherTextColor(switcherHint, colorActivationSubtitle);
        sensitiveUserInput.setPinTextColor(colorInputText).setFocusColor(colorInputAccent).refresh();
        txtControlCodeArrival.setTextColor(colorActivationSubtitle);
        btnShowHide.setTextColor(colorActivationShow);
    }

    /**
     * Receives the complete entry from the input view's listener and stores it in the view model
     * for submitPin before enabling continue.
     */
    @Override
    public void submitSecureInput(SecureString password) {
        PinEntryViewModel viewModel = getViewModel();
        viewModel.setPin(password);
        enableContinueButton();
    }

    @Override
    public void onBackPressed() {
        if(!showFingerprint) {
            super.onBackPressed();
        }
    }

    /**
     * Fallback handed to getOrElse when ConfigClient creation fails. It only throws, so
     * loadSpocTheme's catch turns the failure into showActivationStep.
     */
    private static Object failSpocCreation(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");

    }

    /**
     * Screen code returned through the base class's getErrorCode hook.
     */
    @Override
    protected String getErrorCode() {
        return "A3";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_control_code);

        ButterKnife.bind(this);
        // A missing channel extra reads as 0, which the check below treats the same as a missing
        // hint.
        int communicationChannel = getIntent().getIntExtra("channel", 0);
        String formatContact = getIntent().getStringExtra("value");

        // finish() does not end onCreate, so the else branch is what keeps the rest of the setup
        // from running on an unusable intent.
        if (formatContact == null || communicationChannel == 0) {
            Timber.w("This activity has been started without calling getIntent() method.");
            finish();
        } else {
            // Channels 1 and 2 choose different hint strings with formatContact filled in. Any
            // other non-zero channel sets no hint but setup continues.
            switch (communicationChannel) {
                case 1:
                    setHintHtml(getString(R.string.enter_control_code_subtext, new Object[]{formatContact}));
                    break;
                case 2:
                    setHintHtml(getString(R.string.enter_control_code_sms_subtext, new Object[]{formatContact}));
                    break;
            }

            // These animations apply to later setText calls, as in showErrorHint; setCurrentText
            // above changes the text without animating.
            switcherHint.setInAnimation(context, R.anim.slide_in_up);
            switcherHint.setOutAnimation(context, R.anim.slide_out_up);
            sensitiveUserInput.setListener(this);
            // loadSpocTheme must run before disableContinueButton, which uses the colorFabTemp and
            // colorFabInactive values derived there; setModelView comes last, once views are bound
            // and themed.
            loadSpocTheme();
            this.disableContinueButton();
            setModelView(this);
        }
    }

    /**
     * Html.fromHtml with a flags argument exists only from API 24, so older devices use the
     * single-argument form. Both turn the hint's HTML markup into a styled CharSequence.
     */
    private void setHintHtml(String hintHtml) {
        if (Build.VERSION.SDK_INT >= 24) {
            switcherHint.setCurrentText(Html.fromHtml(hintHtml, Html.FROM_HTML_MODE_LEGACY));
        } else {
            switcherHint.setCurrentText(Html.fromHtml(hintHtml));
        }
    }

    /**
     * Any exception, including a failed client or a missing configuration, is logged and routed to
     * showActivationStep; color fields not yet assigned stay 0.
     */
    private void loadSpocTheme() {
        try {
            AppPreferences appPreferences = AppPreferences.getInstance(this.context);
            ConfigClient spocConfigClient = EitherKt.getOrElse(ConfigClient.create(this.context), EnterControlCodeActivity::failSpocCreation);
            String tempDomain = appPreferences.getTmpDomain();
            // A null snapshot for the stored temporary domain is turned into an exception so the
            // catch below handles it like any other failure.
            ConfigSnapshot mapConfig = spocConfigClient.getConfig(tempDomain);
            if (mapConfig == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + tempDomain);
            } else {
                ConfigAssetReaderFactory readerFactory = ConfigAssetReaderFactory.INSTANCE;
                ConfigAssetReader reader = readerFactory.createReader(mapConfig);
                // pinLength sizes the input view at the end of this method.
                int pinLength = mapConfig.getInt("pinLength");
                // The two branches read the same ten colors, under keys that differ only by the
                // dark. prefix.
                if (appPreferences.isAllowDarkMode()) {
                    colorActivationBg = reader.getColor("dark.activation.bg");
                    statusBarColor = reader.getColor("dark.activation.statusbar.bg");
                    colorInputAccent = reader.getColor("dark.activation.input.accent");
                    colorInputText = reader.getColor("dark.activation.input.text");
                    colorActivationSubtitle = reader.getColor("dark.activation.input.helper");
                    colorActivationShow = reader.getColor("dark.activation.show");
                    colorFabIcon = reader.getColor("dark.activation.fab.icon");
                    backgroundColorError = reader.getColor("dark.activation.error.bg");
                    statusBarColorError = reader.getColor("dark.activation.error.statusbar.bg");
                    colorFontError = reader.getColor("dark.activation.error.text");
                } else {
                    colorActivationBg = reader.getColor("activation.bg");
                    statusBarColor = reader.getColor("activation.statusbar.bg");
                    colorInputAccent = reader.getColor("activation.input.accent");
                    colorInputText = reader.getColor("activation.input.text");
                    colorActivationSubtitle = reader.getColor("activation.input.helper");
                    colorActivationShow = reader.getColor("activation.show");
                    colorFabIcon = reader.getColor("activation.fab.icon");
                    backgroundColorError = reader.getColor("activation.error.bg");
                    statusBarColorError = reader.getColor("activation.error.statusbar.bg");
                    colorFontError = reader.getColor("activation.error.text");
                }

                // The fab's active tint reuses the input accent color.
                colorActivationElement = colorInputAccent;
                this.clearPassword();
                SpocUtils.setSwitcherTextColor(switcherHint, colorActivationSubtitle);
                progressBar.getIndeterminateDrawable().setColorFilter(colorFabIcon, PorterDuff.Mode.MULTIPLY);
                // Alpha is out of 255: 77 makes the inactive fab tint about 30% opaque and 168
                // makes the dimmed icon about 66%. setAlphaComponent replaces only the alpha byte,
                // so 0xFF3366CC becomes 0x4D3366CC.
                colorFabInactive = ColorUtils.setAlphaComponent(colorActivationElement, 77);
                colorFabTemp = ColorUtils.setAlphaComponent(colorFabIcon, 168);
                sensitiveUserInput.setPinLength(pinLength).setPinTextColor(colorInputText).setFocusColor(colorInputAccent).setDotColor(colorInputText).refresh();
            }
        } catch (Exception exception) {
            Timber.e(exception);
            this.showActivationStep();
        }
    }

    /**
     * Ignores taps within 800 ms of the last accepted one, timed with elapsedRealtime so clock
     * changes do not affect it. lastClickTime is shared with onShowHideClicked, so a tap on either
     * button blocks both. submitPin receives the application context.
     */
    @OnClick(R.id.fab_continue)
    void onFabClicked() {
        if ((SystemClock.elapsedRealtime() - lastClickTime < 800L)) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        PinEntryViewModel viewModel = getViewModel();
        viewModel.submitPin(context.getApplicationContext());
    }

    /**
     * Changes no view itself; the label and the plain or dotted display are switched by
     * setShowLabel, showPasswordMismatch, showPasswordSaved and showPasswordRequired.
     */
    @OnClick(R.id.btn_show_hide)
    void onShowHideClicked() {
        if ((SystemClock.elapsedRealtime() - lastClickTime < 800L)) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        getViewModel().toggleLoading();
    }

    /**
     * After showProgress has cleared the icon the drawable is null, so only the tint changes.
     */
    public void disableContinueButton() {
        fabContinue.setEnabled(false);
        if (fabContinue.getDrawable() != null) fabContinue.getDrawable().setColorFilter(colorFabTemp, PorterDuff.Mode.SRC_IN);
        fabContinue.setBackgroundTintList(ColorStateList.valueOf(colorFabInactive));
    }

    /**
     * Mirror of disableContinueButton using the full-strength icon and accent colors.
     */
    public void enableContinueButton() {
        fabContinue.setEnabled(true);
        if (fabContinue.getDrawable() != null) fabContinue.getDrawable().setColorFilter(colorFabIcon, PorterDuff.Mode.SRC_IN);
        fabContinue.setBackgroundTintList(ColorStateList.valueOf(colorActivationElement));
    }

    /**
     * Locks all input: continue, the keyboard and show/hide are disabled, and Back is ignored
     * until showFingerprint runs.
     */
    @Override
    public void resetPin() {
        disableContinueButton();
        disableKeyboard();
        btnShowHide.setEnabled(false);
        showFingerprint = true;
    }

    /**
     * Pairs with showPasswordMismatch, which puts the show label back.
     */
    @Override
    public void setShowLabel() {
        btnShowHide.setText(R.string.enter_control_code_hide);
    }

    @Override
    public void showPasswordSaved() {
        sensitiveUserInput.showPinText();
    }

    /**
     * Reports the too-short error through showErrorHint.
     */
    @Override
    public void hidePasswordError() {
        showErrorHint(R.string.enter_control_code_too_short);
    }

    @Override
    public void showPasswordStrength() {
        showErrorHint(R.string.enter_control_code_not_valid);
    }

    @Override
    public void appendDigit(char number) {
        sensitiveUserInput.addDigit(number);
    }

    @Override
    public void showPasswordMismatch() {
        btnShowHide.setText(R.string.enter_control_code_show);
    }

    @Override
    public void showPasswordRequired() {
        sensitiveUserInput.showPinDots();
    }

    /**
     * Marks the entry dirty, wipes every digit so entry starts over, and disables continue before
     * restyling. setText animates the new hint in with the slides set in onCreate, and the device
     * vibrates.
     */
    private void showErrorHint(int hintResId) {
        getViewModel().setPinDirty(true);
        sensitiveUserInput.clearAll();
        disableContinueButton();

        applyErrorTheme();

        switcherHint.setText(getString(hintResId));
        SpocUtils.vibrateError(context);
    }

    /**
     * Counterpart of clearPassword using the error colors; a backgroundColorError of 0 falls back
     * to the error drawable. The TextView cast holds because a TextSwitcher accepts only TextView
     * children.
     */
    private void applyErrorTheme() {
        SpocUtils.setStatusBarColor(this, statusBarColorError);
        if (backgroundColorError == 0) {
            constraintRootView.setBackgroundResource(R.drawable.activation_01_g);
        } else {
            constraintRootView.setBackgroundColor(backgroundColorError);
        }
        fabContinue.getDrawable().setColorFilter(colorFontError, PorterDuff.Mode.SRC_IN);

        ((TextView) switcherHint.getCurrentView()).setTextColor(colorFontError);

        txtControlCodeArrival.setTextColor(colorFontError);

        btnShowHide.setTextColor(colorFontError);

        SensitiveUserInputView sensitiveUserInputView = sensitiveUserInput;
        sensitiveUserInputView.setPinTextColor(colorFontError)
            .setFocusColor(colorFontError)
            .refresh();
    }
}
