/*
 * Runs the PIN screen that generates a one-time code, with a custom keypad and a biometric key.
 * Key presses add or remove dots in pinInput; onComplete asks the view model to send the default
 * request, and a successful biometric prompt sends one through the account's secret store instead.
 * The SessionCallbacks overrides drive the visible state: progress, keypad locking with the shared
 * busy flag, the biometric key and the outcome screens. setModelView runs before applyTheme,
 * because applyTheme ends by calling getViewModel().checkFingerprint.
 */
package com.zallador.idport.main.otp;

import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import auth.CertificateProvider;
import app.ui.MainThreadExecutor;
import app.callbacks2.SessionCallbacks;
import app.listener.ResultListener;
import spoc.view.SpocPresenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.R;
import com.zallador.idport.base.BaseCustomKeyboardActivity;
import com.zallador.pininput.PinInputView;

import timber.log.Timber;

public class GenerateOtpActivity extends BaseCustomKeyboardActivity<SessionCallbacks, SpocPresenter>
        implements SessionCallbacks, ResultListener {

    /**
     * No extras are needed; the screen reads its settings from preferences and the domain config.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, GenerateOtpActivity.class);
    }

    @BindView(R.id.imgTimer)
    ImageView imgTimer;
    @BindView(R.id.txtText)
    TextView txtText;
    @BindView(R.id.pinInput)
    PinInputView pinInput;
    @BindView(R.id.linearProgress)
    LinearLayout linearProgress;
    @BindView(R.id.constraintRootView)
    ConstraintLayout constraintRootView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.relativePinContainer)
    RelativeLayout relativePinContainer;

    /**
     * Kept so onStop can dismiss the biometric dialog; replaced each time showSecurityDialog runs.
     */
    private MaterialDialog dialog;

    // While set, back navigation is ignored.
    private boolean busy;

    /**
     * Filled by applyTheme; backgroundColor is also the tint for the biometric key in onError, and
     * stays 0 if theming failed before it.
     */
    private int backgroundColor;
    private int keyboardIconColor;

    // Colours the screen and keyboard from the config of the current domain.
    private void applyTheme() {
        try {
            // failSpocCreation always throws, so a missing client ends in the catch below.
            ConfigClient client = EitherKt.orThrow(ConfigClient.create(context), GenerateOtpActivity::failSpocCreation);

            AppPreferences preferences = AppPreferences.getInstance(context);

            String domain = preferences.getTmpDomain();

            ConfigSnapshot snapshot = client.getConfig(domain);
            if (snapshot == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }

            ConfigAssetReader config = ConfigAssetReaderFactory.INSTANCE.createReader(snapshot);

            final int statusBar;
            final int delete;
            final int text;
            final int bg;

            final int dot;
            final int pinBarBg;

            final int icon;

            // Dark mode reads the "dark."-prefixed key for every colour, e.g. "dark.keyboard.bg"
            // instead of "keyboard.bg".
            if(preferences.isAllowDarkMode()){
                statusBar = config.getColor("dark.activity.statusbar.bg");
                backgroundColor = config.getColor("dark.activity.bg");

                text = config.getColor("dark.activity.title");
                pinBarBg = config.getColor("dark.activation.pinbar.bg");

                delete = config.getColor("dark.keyboard.delete");
                dot = config.getColor("dark.keyboard.text");
                bg = config.getColor("dark.keyboard.bg");
                icon = config.getColor("dark.keyboard.icon");

                keyboardIconColor = config.getColor("dark.keyboard.icon");
            }
            else {
                statusBar = config.getColor("activity.statusbar.bg");
                backgroundColor = config.getColor("activity.bg");

                text = config.getColor("activity.title");
                pinBarBg = config.getColor("activation.pinbar.bg");

                delete = config.getColor("keyboard.delete");
                dot = config.getColor("keyboard.text");
                bg = config.getColor("keyboard.bg");
                icon = config.getColor("keyboard.icon");

                keyboardIconColor = config.getColor("keyboard.icon");
            }

            // pinLength from the snapshot goes to setDigits, e.g. 6 gives a six-dot PIN.
            int pinLength = snapshot.getInt("pinLength");

            customKeyboard.setDeleteTint(delete);
            customKeyboard.setNumberTint(dot);
            customKeyboard.setRootBackground(bg);
            customKeyboard.setOwnKeyTint(keyboardIconColor);
            customKeyboard.setOwnKeyTint(icon);

            constraintRootView.setBackgroundColor(backgroundColor);
            SpocUtils.setStatusBarColor(this, statusBar);

            txtText.setTextColor(text);
            imgTimer.setColorFilter(text);
            pinInput.configure(new PinInputView
                    .PinInputViewBuilder()
                    .setDotColor(text)
                    .setDigits(pinLength));
            // MULTIPLY blends the spinner's drawable with the title colour so it follows the
            // theme.
            progressBar.getIndeterminateDrawable().setColorFilter(text, android.graphics.PorterDuff.Mode.MULTIPLY);

            // The fingerprint check runs only once theming has succeeded up to here; an exception
            // before it skips the check.
            getViewModel().checkFingerprint(context.getApplicationContext());

            relativePinContainer.setBackgroundColor(pinBarBg);
        } catch (Exception e) {
            // Any failure here, from a missing config to the fingerprint check, is logged and
            // handled like a timeout, opening the failure screen.
            Timber.e(e);
            onTimeout();
        }
    }

    @Override
    public void showSecurityDialog() {
        // The dialog cannot be dismissed by back or an outside tap, so one of its three buttons
        // must be pressed; onAny runs for every button alongside that button's own action.
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.biometric_changed_title)
                .content(R.string.biometric_changed_message)
                .cancelable(false)
                .negativeText(R.string.biometric_changed_security_settings)
                .onNegative((dialog, action) -> openSecuritySettings(dialog, action))
                .neutralText(R.string.biometric_changed_close)
                .onNeutral((dialog, action) -> closeScreen(dialog, action))
                .positiveText(R.string.biometric_changed_ok)
                .onAny((dialog, action) -> onDialogAnyPressed(dialog, action))
                .show();
    }

    private void openSecuritySettings(MaterialDialog dialog, DialogAction action) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        // Opens the system security settings screen with request code 0.
        startActivityForResult(intent, 0);
    }

    private void closeScreen(MaterialDialog dialog, DialogAction action) {
        finish();
    }

    private void onDialogAnyPressed(MaterialDialog dialog, DialogAction action) {
        // Runs for the positive, negative and neutral buttons alike, so the pending mark set in
        // showBiometricPrompt is cleared however the dialog closes.
        getViewModel().clearPending();
    }

    @Override
    protected String getErrorCode() {
        return "F1";
    }

    private static Object failSpocCreation(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }

    @Override
    public void showProgress() {
        linearProgress.setVisibility(View.VISIBLE);
        pinInput.setVisibility(View.GONE);
    }

    @Override
    public void showDisabledFingerprintButton() {
        // The own key stays enabled but now only shows a toast that fingerprint is off.
        customKeyboard.setOwnKeyListener(null);
        customKeyboard.setOwnKey(ContextCompat.getDrawable(context, R.drawable.ic_fingerprint_disabled), getString(R.string.biometric_key_description));
        customKeyboard.setOwnKeyListener(view -> showFingerprintToast(view)).enableOwnKey();
    }

    @Override
    public void showBiometricPrompt() {
        try {
            // provider is captured by the callback below and also supplies the crypto object
            // passed to authenticate; if it can't be created, the catch disables the key.
            CertificateProvider provider = ManagerCache.getAccount(context).createSecretStore(context);
            BiometricPrompt prompt = new BiometricPrompt(this, new MainThreadExecutor(), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    Timber.w("onAuthenticationError");
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    Timber.w("onAuthenticationFailed");
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    Timber.d("onAuthenticationSucceeded");
                    // Only a successful authentication sends the request, using the same provider
                    // the crypto object came from.
                    getViewModel().sendRequest(context, provider);
                }
            });

            BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
            BiometricPrompt.PromptInfo info = builder
                    .setTitle(getString(R.string.biometric_prompt_title))
                    .setNegativeButtonText(getString(R.string.biometric_prompt_cancel))
                    .build();

            prompt.authenticate(info, provider.getCryptoObject());
        } catch (Exception e) {
            Timber.e(e);
            // Any failure here leaves the biometric key disabled with the fingerprint toast.
            showDisabledFingerprintButton();

            // The enrolled biometrics changed, so the key can no longer be used.
            if (e.getCause() instanceof KeyPermanentlyInvalidatedException) {
                showSecurityDialog();
                getViewModel().markPending();
                AppPreferences
                        .getInstance(context)
                        .setAllowFingerprint(false);
            }
        }
    }

    @Override
    public void showDisabledFaceButton() {
        // Same as the fingerprint version, with the face icon and toast.
        customKeyboard.setOwnKeyListener(null);
        customKeyboard.setOwnKey(ContextCompat.getDrawable(context, R.drawable.ic_face_disabled), getString(R.string.biometric_key_description));
        customKeyboard.setOwnKeyListener(view -> showFaceToast(view)).enableOwnKey();
    }

    @Override
    public void onError() {
        // Restores an active biometric key: the fingerprint icon tinted with backgroundColor, and
        // a tap opens the prompt again. A null drawable is passed on untinted.
        Drawable fingerprintKey = ContextCompat.getDrawable(context, R.drawable.ic_fingerprint);
        if (fingerprintKey != null) {
            DrawableCompat.setTint(fingerprintKey, backgroundColor);
        }

        customKeyboard.setOwnKeyListener(null);
        customKeyboard.setOwnKey(fingerprintKey, getString(R.string.biometric_key_description));
        customKeyboard.setOwnKeyListener(view -> onBiometricKeyClick(view)).enableOwnKey();
    }

    @Override
    public void showFingerprint() {
        // resetPin and showFingerprint are a pair: resetPin sets busy and locks the keypad, this
        // clears busy and unlocks it.
        busy = false;
        enableKeyboard();
    }

    @Override
    public void hideProgress() {
        // Mirror of showProgress: hides the spinner row and shows the PIN dots again.
        linearProgress.setVisibility(View.GONE);
        pinInput.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMessage(String message) {
        // The message is handed to the result screen, and finish removes this screen so back does
        // not return to the PIN entry.
        startActivity(OtpGeneratedActivity.getStartIntent(context, message));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!busy) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generate_otp);
        // Views must be bound before pinInput is used and before applyTheme colours them.
        ButterKnife.bind(this, this);
        setupActionBar(0, "");

        // This activity, as the ResultListener, receives onComplete from pinInput.
        pinInput.setCompletionListener(this);

        setModelView(this);
        applyTheme();
    }

    @Override
    public void onStop() {
        super.onStop();
        // dialog is null until showSecurityDialog first runs.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onTimeout() {
        // Unlike onMessage, this does not finish, so this screen stays under the failure screen.
        startActivity(OtpGeneratingFailedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void resetPin() {
        busy = true;
        disableKeyboard();
    }

    @Override
    public void clearPin() {
        // Empties the dots; busy and keypad state are left alone.
        pinInput.clearDots();
    }

    @Override
    public void onComplete() {
        // Uses the application context, not the activity, for the request.
        getViewModel().sendDefaultRequest(context.getApplicationContext());
    }

    private void showFingerprintToast(View view) {
        Toast.makeText(context, R.string.toast_fingerprint_disabled, Toast.LENGTH_LONG).show();
    }

    private void showFaceToast(View view) {
        Toast.makeText(context, R.string.toast_face_disabled, Toast.LENGTH_LONG).show();
    }

    /**
     * Each tap on the re-enabled key builds and shows a new prompt.
     */
    private void onBiometricKeyClick(View view) {
        showBiometricPrompt();
    }

    @Override
    public void onBack() {
        // The keypad's delete key removes one dot; device back is handled by onBackPressed.
        pinInput.removeDigit();
    }

    @Override
    public void appendDigit(char ch) {
        // Each key press adds one dot; the pressed character is not passed to pinInput here.
        pinInput.addDigit();
    }
}
