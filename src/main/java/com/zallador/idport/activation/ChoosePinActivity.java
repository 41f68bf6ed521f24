/*
 * Screen where the user picks a PIN on a custom keyboard, driven by PinViewModel through the
 * MenuView callbacks. Key presses add or remove dots in PinInputView, and when it reports
 * completion the PIN is submitted. The view model answers by switching the title and subtitle
 * (choose, confirm, mismatch, weak), by blocking back and the keyboard, or by moving to the home,
 * network-error or activation-failed screens. Colors for a normal and an error palette are read
 * once from the temporary domain's config, honouring dark mode, into fields that showWelcome and
 * applyErrorTheme apply.
 */
package com.zallador.idport.activation;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import app.listener.ResultListener;

import app.activation.PinViewModel;

import app.view.MenuView;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;
import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallador.idport.R;
import com.zallador.idport.base.BaseCustomKeyboardActivity;
import com.zallador.idport.error.NetworkErrorActivity;
import com.zallador.idport.main.HomeActivity;
import com.zallador.pininput.PinInputView;

import timber.log.Timber;

public final class ChoosePinActivity extends BaseCustomKeyboardActivity<MenuView, PinViewModel> implements MenuView, ResultListener {

    @BindView(R.id.pinInput)
    PinInputView pinInput;

    @BindView(R.id.txt_progress_text)
    TextView txtProgressText;

    @BindView(R.id.switcher_title)
    TextSwitcher switcherTitle;

    @BindView(R.id.switcher_subtitle)
    TextSwitcher switcherSubTitle;

    @BindView(R.id.linear_progress)
    LinearLayout linearProgress;

    @BindView(R.id.img_choose_pin)
    ImageView imgChoosePinIllu;

    @BindView(R.id.relative_pin_c)
    RelativeLayout relativePinContainer;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.constraint_root_view)
    ConstraintLayout constraintRootView;

    /**
     * Set by blockBack and cleared by unblockBack; while it is true, onBackPressed ignores the
     * back key.
     */
    private boolean backBlocked;

    // Theme attributes
    private int statusBarColor;
    /**
     * Normal palette. An activationBgColor of 0 makes showWelcome fall back to the default
     * background drawable and status bar color resource.
     */
    private int activationBgColor;
    private int illustrationColor;
    private int titleColor;
    private int textColor;
    private int pinbarTextColor;
    private int pinbarBgColor;

    /**
     * Error palette used by applyErrorTheme; an errorBgColor of 0 selects the bg_pin_error
     * drawable instead.
     */
    private int errorStatusBarColor;
    private int errorBgColor;
    private int errorIllustrationColor;
    private int errorTitleColor;
    private int errorTextColor;
    private int errorPinbarBgColor;

    private void applySpocTheme(){
        try {
            // onSpocManagerFailure turns an Either error from ConfigClient.create into an
            // exception. That and any later failure end in the catch, which sends the user to the
            // activation-failed screen.
            ConfigClient configClient = EitherKt.getOrElse(ConfigClient.create(context),
                    error -> onSpocManagerFailure(error));

            AppPreferences appPrefs = AppPreferences.getInstance(context);
            String domain = appPrefs.getTmpDomain();

            ConfigSnapshot snapshot = configClient.getConfig(domain);
            if (snapshot == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }

            ConfigAssetReaderFactory factory = ConfigAssetReaderFactory.INSTANCE;
            ConfigAssetReader assetReader = factory.createReader(snapshot);
            // pinLength from the config sets how many dots the PIN input shows.
            int pinDigits = snapshot.getInt("pinLength");

            // Dark mode reads the same set of keys with a "dark." prefix. Both branches fill the
            // same fields and tint the keyboard in the same way.
            if (appPrefs.isAllowDarkMode()){
                activationBgColor = assetReader.getColor("dark.activation.bg");
                statusBarColor = assetReader.getColor("dark.activation.statusbar.bg");
                illustrationColor = assetReader.getColor("dark.activation.illustration");
                titleColor = assetReader.getColor("dark.activation.title");
                textColor = assetReader.getColor("dark.activation.text");
                pinbarTextColor = assetReader.getColor("dark.activity.pinbar.text");
                pinbarBgColor = assetReader.getColor("dark.activation.pinbar.bg");

                int keyboardDeleteBackgroundColor = assetReader.getColor("dark.keyboard.delete");
                int keyboardTextColor = assetReader.getColor("dark.keyboard.text");
                int keyboardBackgroundColor = assetReader.getColor("dark.keyboard.bg");
                int keyboardIconColor = assetReader.getColor("dark.keyboard.icon");

                errorBgColor = assetReader.getColor("dark.activation.error.bg");
                errorIllustrationColor = assetReader.getColor("dark.activation.error.illustration");
                errorStatusBarColor = assetReader.getColor("dark.activation.error.statusbar.bg");
                errorTextColor = assetReader.getColor("dark.activation.error.text");
                errorTitleColor = assetReader.getColor("dark.activation.error.title");
                errorPinbarBgColor = assetReader.getColor("dark.activation.error.pinbar.bg");

                txtProgressText.setTextColor(pinbarTextColor);

                customKeyboard.setDeleteTint(keyboardDeleteBackgroundColor);
                customKeyboard.setNumberTint(keyboardTextColor);
                customKeyboard.setRootBackground(keyboardBackgroundColor);
                customKeyboard.setOwnKeyTint(keyboardIconColor);
            } else {
                activationBgColor = assetReader.getColor("activation.bg");
                statusBarColor = assetReader.getColor("activation.statusbar.bg");
                illustrationColor = assetReader.getColor("activation.illustration");
                titleColor = assetReader.getColor("activation.title");
                textColor = assetReader.getColor("activation.text");
                pinbarTextColor = assetReader.getColor("activity.pinbar.text");
                pinbarBgColor = assetReader.getColor("activation.pinbar.bg");

                int keyboardDeleteBackgroundColor = assetReader.getColor("keyboard.delete");
                int keyboardTextColor = assetReader.getColor("keyboard.text");
                int keyboardBackgroundColor = assetReader.getColor("keyboard.bg");
                int keyboardIconColor = assetReader.getColor("keyboard.icon");

                errorBgColor = assetReader.getColor("activation.error.bg");
                errorIllustrationColor = assetReader.getColor("activation.error.illustration");
                errorStatusBarColor = assetReader.getColor("activation.error.statusbar.bg");
                errorTextColor = assetReader.getColor("activation.error.text");
                errorTitleColor = assetReader.getColor("activation.error.title");
                errorPinbarBgColor = assetReader.getColor("activation.error.pinbar.bg");

                txtProgressText.setTextColor(pinbarTextColor);

                customKeyboard.setDeleteTint(keyboardDeleteBackgroundColor);
                customKeyboard.setNumberTint(keyboardTextColor);
                customKeyboard.setRootBackground(keyboardBackgroundColor);
                customKeyboard.setOwnKeyTint(keyboardIconColor);
            }

                // MULTIPLY tints the spinner's indeterminate drawable with the pin bar text color.
                progressBar.getIndeterminateDrawable().setColorFilter(pinbarTextColor, PorterDuff.Mode.MULTIPLY);
                // Alpha 217 of 255 is about 85% opacity, so 0xFF333333 becomes 0xD9333333. This
                // runs before showWelcome and the switcher tint, so the subtitle gets the faded
                // color.
                textColor = ColorUtils.setAlphaComponent(textColor, 217);

                showWelcome();
                // Only this configure call sets the digit count; showWelcome and applyErrorTheme
                // configure the dot color alone.
                pinInput.configure(new PinInputView.PinInputViewBuilder().setDotColor(pinbarTextColor).setDigits(pinDigits));

                SpocUtils.setSwitcherTextColor(switcherTitle, titleColor);
                SpocUtils.setSwitcherTextColor(switcherSubTitle, textColor);

        }catch (Exception e){
            Timber.e(e);
            // On any theming failure the user is sent on to ActivationFailedActivity through
            // showSplash.
            showSplash();
        }

    }

    public static Intent createIntent(Context context, boolean keepInstances) {
        Intent intent = new Intent(context, ChoosePinActivity.class);
        intent.putExtra("keepInstances", keepInstances);
        // Unlike the scanner's plain intent, this one goes through SpocUtils.withClearTaskFlags.
        return SpocUtils.withClearTaskFlags(intent);
    }

    private void applyErrorTheme() {
        // The error status bar color is set even when errorBgColor falls back to the drawable.
        SpocUtils.setStatusBarColor(this, errorStatusBarColor);
        if (errorBgColor == 0) {
            constraintRootView.setBackgroundResource(R.drawable.bg_pin_error);
        } else {
            constraintRootView.setBackgroundColor(errorBgColor);
        }

        imgChoosePinIllu.setColorFilter(errorIllustrationColor);
        // Callers change the switcher text first, so getCurrentView returns the newly shown
        // TextView, and that one gets the error color.
        TextView title = (TextView) switcherTitle.getCurrentView();
        title.setTextColor(errorTitleColor);

        TextView subtitle = (TextView) switcherSubTitle.getCurrentView();
        subtitle.setTextColor(errorTextColor);

        pinInput.configure(new PinInputView.PinInputViewBuilder().setDotColor(errorTextColor));
        relativePinContainer.setBackgroundColor(errorPinbarBgColor);
    }

    @Override
    public void showNetworkError() {
        // NetworkErrorActivity is opened without calling finish on this screen.
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

    }

    @Override
    public void showProgress() {
        // The progress row and the dots swap visibility; hideProgress reverses this.
        linearProgress.setVisibility(View.VISIBLE);
        pinInput.setVisibility(View.GONE);
    }

    @Override
    public void showHome() {
        startActivity(HomeActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

    }

    @Override
    public void hideMenu() {
        switcherTitle.setText(getString(R.string.choose_pin_title));
        switcherSubTitle.setText(getString(R.string.choose_pin_subtitle));
    }

    @Override
    public void openSettings() {
        // Texts switch before applyErrorTheme, so the recolor reaches the newly shown views.
        switcherTitle.setText(getString(R.string.choose_pin_mismatch_title));
        switcherSubTitle.setText(getString(R.string.choose_pin_mismatch_subtitle));
        applyErrorTheme();
        SpocUtils.vibrateError(context);
    }

    @Override
    public void unblockBack() {
        backBlocked = false;
        // Back and the keyboard are toggled together, here and in blockBack.
        enableKeyboard();
    }

    @Override
    public void showSplash() {
        startActivity(ActivationFailedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

    }

    @Override
    public void showTutorial() {
        // Only the texts change for the confirm step; the colors stay as they are.
        switcherTitle.setText(getString(R.string.choose_pin_confirm_title));
        switcherSubTitle.setText(getString(R.string.choose_pin_confirm_subtitle));
    }

    @Override
    public void hideProgress() {
        linearProgress.setVisibility(View.GONE);
        pinInput.setVisibility(View.VISIBLE);
    }

    @Override
    public void showWelcome() {
        // Background and status bar come from the default resources when no background color was
        // configured; otherwise both come from the config.
        if (activationBgColor == 0) {
            constraintRootView.setBackgroundResource(R.drawable.bg_pin_default);
            SpocUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.statusBarActivation));
        } else {
            SpocUtils.setStatusBarColor(this, statusBarColor);
            constraintRootView.setBackgroundColor(activationBgColor);
        }

        imgChoosePinIllu.setColorFilter(illustrationColor);
        TextView title = (TextView) switcherTitle.getCurrentView();
        title.setTextColor(titleColor);

        TextView subtitle = (TextView) switcherSubTitle.getCurrentView();
        subtitle.setTextColor(textColor);

        pinInput.configure(new PinInputView.PinInputViewBuilder().setDotColor(pinbarTextColor));

        relativePinContainer.setBackgroundColor(pinbarBgColor);
    }

    @Override
    protected String getErrorCode() {
        return "A4";
    }

    @Override
    public void onBackPressed() {
        if (!backBlocked) {
            super.onBackPressed();
        }
    }

    @Override
    public void blockBack() {
        backBlocked = true;
        // Disabling the keyboard as well means no digits arrive while back is blocked.
        disableKeyboard();
    }

    @Override
    public void onDeletePressed() {
        pinInput.removeDigit();
    }

    @Override
    public void clearDots() {
        pinInput.clearDots();
    }

    @Override
    public void appendDigit(char digit) {
        // Only a dot is added; the digit character itself is not handed to the PIN view.
        pinInput.addDigit();
    }

    @Override
    public void onComplete() {
        // Called by PinInputView as the completion listener set in onCreate; the application
        // context is passed on rather than the activity.
        getViewModel().submitPin(context.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pin);
        ButterKnife.bind(this);

        // Set animations to text switchers
        switcherTitle.setInAnimation(context, R.anim.slide_in_up);
        switcherTitle.setOutAnimation(context, R.anim.slide_out_up);
        switcherSubTitle.setInAnimation(context, R.anim.slide_in_up);
        switcherSubTitle.setOutAnimation(context, R.anim.slide_out_up);
        pinInput.setCompletionListener(this);

        // Theme fields are filled and applied before setModelView, so view-model callbacks find
        // the colors already loaded.
        applySpocTheme();
        setModelView(this);

    }

    @Override
    public void showConsent() {
        // The weak-PIN state uses the same error palette and vibration as a mismatch.
        switcherTitle.setText(getString(R.string.choose_pin_weak_title));
        switcherSubTitle.setText(getString(R.string.choose_pin_weak_subtitle));
        applyErrorTheme();

        SpocUtils.vibrateError(context);

    }

    private static Object onSpocManagerFailure(Object error) {
        // Always throws; the Object return type only lets it fit the getOrElse lambda.
        throw new RuntimeException("Failed to create SpocManager instance.");
    }

}
