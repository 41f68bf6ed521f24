/*
 * A dialog that lets the user edit the device name, starting from the name stored in preferences.
 * It themes itself from the config of the temporary domain and passes the new name to
 * UpdateNameViewModel. The fragment is also the ActivationView its view model is typed to, so
 * progress, validation errors, network failure and success come back through its overridden
 * methods. On success it notifies the host through DeviceNameDialogListener before dismissing. A
 * failure while setting up the views logs and dismisses the dialog.
 */
package com.zallador.idport.fragments;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.base.ErrorRoutingFragment;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.online.UpdateNameViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.idport.R;
import com.zallador.idport.error.NetworkErrorActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;

import transaction.ui.ActivationView;

import timber.log.Timber;

public class DeviceNameDialogFragment
        extends ErrorRoutingFragment
        <ActivationView, UpdateNameViewModel>
        implements ActivationView {

    /**
     * Passed as the fallback to EitherKt.rightOrElse when creating the ConfigClient. It ignores
     * its argument and always throws, and the catch in setupViews turns that into a logged
     * dismissal.
     */
    private static Object throwSpocManagerError(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }

    public static DeviceNameDialogFragment newInstance() {
        return new DeviceNameDialogFragment();
    }

    @BindView(R.id.editDeviceName)
    MaterialEditText editDeviceName;
    @BindView(R.id.tilDeviceName)
    TextInputLayout tilDeviceName;
    @BindView(R.id.btnChangeDeviceName)
    Button btnChangeDeviceName;
    @BindView(R.id.btnBack)
    Button btnBack;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.txtProgress)
    TextView txtProgress;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the soft keyboard show with the dialog window, so the focused name field can be
        // typed into at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This check only logs. The host must still implement DeviceNameDialogListener, because
        // onDeviceNameUpdated casts getActivity() to it and would throw ClassCastException
        // otherwise.
        if (!(getActivity() instanceof DeviceNameDialogFragment.DeviceNameDialogListener)) {
            Timber.d("Activity has to implement IDeviceNameDialogListener interface!");
        }

        View rootView = inflater.inflate(R.layout.fragment_device_name, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Must run after ButterKnife.bind, since it uses the bound view fields.
        setupViews();

        return rootView;
    }

    private void setupViews() {
        try{
            Context context = getContext();
            AppPreferences pref = AppPreferences.getInstance(context);

            ConfigClient configClient = EitherKt.rightOrElse(ConfigClient.create(context), DeviceNameDialogFragment::throwSpocManagerError);

            String domain = pref.getTmpDomain();
            ConfigSnapshot spocConfig = configClient.getConfig(domain);
            // A missing snapshot for the stored domain becomes an exception, so the catch below
            // dismisses the dialog instead of theming with no config.
            if (spocConfig == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }
            ConfigAssetReader configReader = ConfigAssetReaderFactory.INSTANCE.createReader(spocConfig);

            int dialogAccentColor;
            int dialogPositiveButtonColor;
            int dialogNegativeButtonColor;

            // Chooses the dark.* color keys when dark mode is allowed in preferences and the plain
            // keys otherwise. Both branches fill the same three colors.
            if(pref.isAllowDarkMode()) {
                dialogAccentColor = configReader.getColor("dark.dialog.accent");
                dialogPositiveButtonColor = configReader.getColor("dark.dialog.button.positive");
                dialogNegativeButtonColor = configReader.getColor("dark.dialog.button.negative");
            } else {
                dialogAccentColor = configReader.getColor("dialog.accent");
                dialogPositiveButtonColor = configReader.getColor("dialog.button.positive");
                dialogNegativeButtonColor = configReader.getColor("dialog.button.negative");
            }

            progressBar.getIndeterminateDrawable().setColorFilter(dialogAccentColor, PorterDuff.Mode.MULTIPLY);

            btnChangeDeviceName.setTextColor(dialogPositiveButtonColor);
            btnBack.setTextColor(dialogNegativeButtonColor);

            // Caps input at 64 characters, the same upper bound shown in the length error message.
            editDeviceName.setMaxCharacters(64);
            editDeviceName.setText(pref.getDeviceName());
            // Puts the cursor after the preloaded name; for a stored name of five characters, the
            // selection is set to index 5.
            editDeviceName.setSelection(editDeviceName.getText().length());
            editDeviceName.setUnderlineColor(dialogAccentColor);
            editDeviceName.setPrimaryColor(dialogAccentColor);
            editDeviceName.setTextColor(dialogAccentColor);
            editDeviceName.requestFocus();
            SpocUtils.setHintTextColor(tilDeviceName, dialogAccentColor);
        }
        catch (Exception e){
            Timber.e(e);
            dismiss();
        }

    }

    @OnClick(R.id.btnBack)
    void onBtnBackClicked() {
        dismiss();
    }

    @Override
    public void dismissLoading() {
        dismiss();
    }

    @OnClick(R.id.btnChangeDeviceName)
    void onBtnChangeDeviceNameClicked() {
        // Sends the field's current text with the application context. The result arrives through
        // the view callbacks below.
        getViewModel().updateName(getContext().getApplicationContext(), editDeviceName.getText().toString());
    }

    @Override
    public void showMessage(String msg) {
        SpocUtils.vibrateError(getContext().getApplicationContext());
        // The message from the view model is inserted into the name_not_too_long string and shown
        // as the field's error, along with an error vibration.
        tilDeviceName.setError(getString(R.string.name_not_too_long, msg));
    }

    @Override
    public void showLoading() {
        // Uses the field's error slot as a status line while the name is being updated.
        tilDeviceName.setError(getString(R.string.updating_name));
    }

    @Override
    public void showProgress() {
        txtProgress.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        editDeviceName.setEnabled(false);
        btnBack.setClickable(false);
        btnChangeDeviceName.setClickable(false);
        // Disabling the field and both buttons and making the dialog non-cancelable blocks a
        // second request or a dismissal while one runs. hideProgress restores each of these.
        setCancelable(false);
    }

    @Override
    public void hideProgress() {
        txtProgress.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        editDeviceName.setEnabled(true);
        btnBack.setClickable(true);
        btnChangeDeviceName.setClickable(true);
        setCancelable(true);
    }

    @Override
    public void onDeviceNameUpdated() {
        DeviceNameDialogListener listener = (DeviceNameDialogListener) getActivity();
        listener.onDeviceNameChanged();
        dismiss();
    }

    @Override
    public void showNameLengthError() {
        SpocUtils.vibrateError(getContext().getApplicationContext());
        // Formats the length rule with a minimum of 3 and a maximum of 64 characters.
        tilDeviceName.setError(getString(R.string.name_not_enough_characters, 3, 64));
    }

    @Override
    public void showRetry() {
        tilDeviceName.setError(getString(R.string.something_went_wrong));
    }

    @Override
    public void showNetworkError() {
        // Closes the dialog first, then opens the network error screen with the slide animation on
        // the host activity.
        dismissLoading();
        Intent intent = NetworkErrorActivity.createIntent(getContext());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_up_info, R.anim.slide_down_info);
    }

    public interface DeviceNameDialogListener {
        void onDeviceNameChanged();
    }
}
