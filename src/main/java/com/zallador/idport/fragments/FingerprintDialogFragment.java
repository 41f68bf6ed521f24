/*
 * A dialog that collects a PIN on a custom keyboard in order to enable fingerprint through
 * FingerprintActivationViewModel. applyTheme reads the temporary domain's config for the PIN
 * length and for dark or light colors. Keyboard presses feed PinInputView, and when it reports
 * completion through ResultListener the view model is asked to enable fingerprint. The
 * PinEntryView callbacks re-prompt on errors and swap the PIN field for a progress row while work
 * runs. They also tell the host through FingerprintDialogListener whether fingerprint was enabled
 * or cancelled. Setup failures log and dismiss.
 */
package com.zallador.idport.fragments;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.online.FingerprintActivationViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallador.idport.R;
import com.zallador.idport.base.BaseKeyboardDialogFragment;
import com.zallador.idport.error.NetworkErrorActivity;
import com.zallador.pininput.PinInputView;

import app.listener.ResultListener;

import transaction.ui.PinEntryView;

import timber.log.Timber;

public class FingerprintDialogFragment extends BaseKeyboardDialogFragment<PinEntryView, FingerprintActivationViewModel> implements PinEntryView, ResultListener {

    /**
     * Fallback for EitherKt.rightOrElse. It ignores its argument and always throws, so a failed
     * ConfigClient creation ends in applyTheme's catch.
     */
    private static Object throwSpocManagerError(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }

    public static FingerprintDialogFragment newInstance() {
        return new FingerprintDialogFragment();
    }

    @BindView(R.id.pinInput)
    PinInputView pinInput;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.txtProgressText)
    TextView txtProgressText;
    @BindView(R.id.linearProgress)
    LinearLayout linearProgress;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.constraintRootView)
    ConstraintLayout constraintRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This check only logs. dismissLoading and onFingerprintEnabled cast getActivity() to
        // FingerprintDialogListener and would throw ClassCastException if the host does not
        // implement it.
        if (!(getActivity() instanceof FingerprintDialogFragment.FingerprintDialogListener)) {
            Timber.d("Activity has to implement IDeviceNameDialogListener interface!");
        }

        View rootView = inflater.inflate(R.layout.fragment_fingerprint, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Must run after ButterKnife.bind, because applyTheme configures pinInput and the other
        // bound views.
        applyTheme();
        pinInput.setCompletionListener(this);

        return rootView;
    }

    @Override
    public void showPinPrompt() {
        // showPinPrompt and clearPin differ only in the title text. Both shake, clear and vibrate
        // through resetPinInput.
        txtTitle.setText(R.string.fingerprint_input_pin_prompt);
        resetPinInput();
    }

    @Override
    public void clearPin() {
        txtTitle.setText(R.string.fingerprint_input_pin_error_prompt);
        resetPinInput();
    }

    @Override
    public void dismissLoading() {
        // Reports cancellation to the host before dismissing. showNetworkError also goes through
        // here, so a network failure counts as cancelled for the listener.
        FingerprintDialogListener listener = (FingerprintDialogListener) getActivity();
        listener.onFingerprintCancelled();
        this.dismiss();
    }

    @Override
    public void showPinError() {
        Toast.makeText(getContext(), R.string.error_input_total_pin_length, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        // The dialog is non-cancelable while busy, so back or an outside tap cannot abandon the
        // request. GONE removes the PIN dots from the layout, and hideProgress undoes both.
        setCancelable(false);
        linearProgress.setVisibility(View.VISIBLE);
        pinInput.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        setCancelable(true);
        linearProgress.setVisibility(View.GONE);
        pinInput.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFingerprintEnabled() {
        FingerprintDialogListener listener = (FingerprintDialogListener) getActivity();
        listener.onFingerprintSucceeded();
        this.dismiss();
    }

    @Override
    public void showNetworkError() {
        dismissLoading();
        Intent intent = NetworkErrorActivity.createIntent(getContext());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_up_info, R.anim.slide_down_info);
    }

    /**
     * Forwards a user cancel, such as back or an outside tap, to the host when the host implements
     * DialogInterface.OnCancelListener. A dismiss from code does not reach this method.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnCancelListener) {
            ((DialogInterface.OnCancelListener) activity).onCancel(dialog);
        }
    }

    @Override
    public void onComplete() {
        // Called once PinInputView reports the PIN as complete; only the application context is
        // passed to the view model.
        Context appContext = getContext().getApplicationContext();
        getViewModel().enableFingerprint(appContext);
    }

    @Override
    public void appendDigit(char digit) {
        // Each digit key press is forwarded to pinInput as one added digit.
        pinInput.addDigit();
    }

    @Override
    public void onDeletePressed() {
        pinInput.removeDigit();
    }

    private void resetPinInput() {
        // Shared reset for a new or repeated PIN attempt: shake with no end callback, clear the
        // dots, then give an error vibration.
        pinInput.shake(null);
        pinInput.clearDots();
        SpocUtils.vibrateError(getContext().getApplicationContext());
    }

    private void applyTheme() {
        try {
            Context context = getContext();
            AppPreferences pref = AppPreferences.getInstance(context);

            ConfigClient configClient = EitherKt.rightOrElse(ConfigClient.create(context),
                    FingerprintDialogFragment::throwSpocManagerError);

            String domain = pref.getTmpDomain();
            ConfigSnapshot spocConfig = configClient.getConfig(domain);
            if (spocConfig == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }
            ConfigAssetReader configReader = ConfigAssetReaderFactory.INSTANCE.createReader(spocConfig);

            // The number of PIN dots comes from the config's pinLength. For example, 6 there gives
            // a six-dot input in the configure call below.
            int pinLength = spocConfig.getInt("pinLength");

            int txtColor;
            int bgColor;

            int deleteColor;
            int digitsTextColor;
            int keyboardBgColor;
            int digitsBgColor;

            // Dark mode swaps every key for its dark.* variant. Both branches assign the same six
            // colors.
            if(pref.isAllowDarkMode()) {
                txtColor = configReader.getColor("dark.activity.text");
                bgColor = configReader.getColor("dark.activity.bg");

                deleteColor = configReader.getColor("dark.keyboard.delete");
                digitsTextColor = configReader.getColor("dark.keyboard.text");
                keyboardBgColor = configReader.getColor("dark.keyboard.bg");
                digitsBgColor = configReader.getColor("dark.keyboard.icon");
            } else {
                txtColor = configReader.getColor("activity.text");
                bgColor = configReader.getColor("activity.bg");

                deleteColor = configReader.getColor("keyboard.delete");
                digitsTextColor = configReader.getColor("keyboard.text");
                keyboardBgColor = configReader.getColor("keyboard.bg");
                digitsBgColor = configReader.getColor("keyboard.icon");
            }

            constraintRootView.setBackgroundColor(bgColor);
            txtProgressText.setTextColor(txtColor);
            progressBar.getIndeterminateDrawable().setColorFilter(txtColor, PorterDuff.Mode.MULTIPLY);
            // The divider color comes from app resources, not the config, so it does not change
            // with dark mode.
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.divider));
            txtTitle.setTextColor(txtColor);

            // customKeyboard comes from the base class and is themed together with the fragment's
            // own views.
            customKeyboard.setNumberTint(digitsTextColor);
            customKeyboard.setDeleteTint(deleteColor);
            customKeyboard.setRootBackground(keyboardBgColor);
            customKeyboard.setOwnKeyTint(digitsBgColor);

            pinInput.configure(new PinInputView.PinInputViewBuilder()
                    .setDotColor(txtColor)
                    .setDigits(pinLength));
        } catch (Exception e) {
            Timber.e(e);
            dismiss();
        }
    }

    public interface FingerprintDialogListener {
        void onFingerprintCancelled();

        void onFingerprintSucceeded();
    }
}
