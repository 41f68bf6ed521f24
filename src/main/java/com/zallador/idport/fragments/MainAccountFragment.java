/*
 * Drives an account settings menu: it binds the menu views, colours them from per-domain
 * configuration and colour assets, and shows toggles for fingerprint, haptic response and NFC next
 * to entries for changing the PIN, device checks, device name, about, help and deactivation. Every
 * click handler first passes a shared 800 ms debounce, then either starts another activity or asks
 * the view model to act. The view model answers through the TransactionView and dialog callbacks,
 * which show toasts, dialogs or a progress spinner, or reset a switch. onCreateView must run
 * before any handler, because it sets the context, the preferences and the theme colours that the
 * handlers and dialogs read.
 */
package com.zallador.idport.fragments;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import app.base.PlainErrorRoutingFragment;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.R;
import com.zallador.idport.activation.WelcomeActivity;
import com.zallador.idport.main.AboutActivity;
import com.zallador.idport.main.changepin.ChangePinActivity;
import com.zallador.idport.main.help.HelpListActivity;
import com.zallador.idport.talsec.CheckDeviceActivity;
import com.zallador.idport.transaction.nfc.AttachNfcCardActivity;

import app.online.FingerprintSettingsViewModel;

import transaction.ui.TransactionView;

import Outcomes.EitherKt;

import java.util.Locale;

import dialogs.ConfirmDialogFragment;
import dialogs.SelectionDialogFragment;
import dialogs.DialogCancelListener;

import timber.log.Timber;

/**
 * Serves as the view that the fingerprint settings view model reports to, and as the listener for
 * the fingerprint and device-name dialogs. Several of those callbacks exist only to set the
 * fingerprint switch back when enabling it does not finish.
 */
public class MainAccountFragment extends PlainErrorRoutingFragment<TransactionView, FingerprintSettingsViewModel>
        implements TransactionView,
        FingerprintDialogFragment.FingerprintDialogListener,
        DeviceNameDialogFragment.DeviceNameDialogListener,
        DialogInterface.OnCancelListener, DialogCancelListener {


    /**
     * Request code for the NFC card activity. onActivityResult reacts only to this code.
     */
    private static final int REQ_NFC_AUTH = 632;
    /**
     * Taken from getContext() in onCreateView. It stays null until then, and every toast, intent
     * and dialog below uses it.
     */
    private Context context;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.linear_root_view)
    LinearLayout linearRootView;
    @BindView(R.id.view_fingerprints)
    View viewFingerprints;
    @BindView(R.id.view_about)
    View viewAbout;
    @BindView(R.id.view_divider_4)
    View viewDivider4;
    @BindView(R.id.view_divider_5)
    View viewDivider5;
    @BindView(R.id.view_check)
    View viewCheck;
    @BindView(R.id.view_deactivate)
    View viewDeactivate;
    @BindView(R.id.view_device_name)
    View viewDeviceName;
    @BindView(R.id.view_account)
    View viewAccount;
    @BindView(R.id.view_divider_1)
    View viewDivider1;
    @BindView(R.id.view_haptic_response)
    View viewHapticResponse;
    @BindView(R.id.view_help)
    View viewHelp;
    @BindView(R.id.view_divider_2)
    View viewDivider2;
    @BindView(R.id.txt_account_name)
    TextView txtAccountName;
    @BindView(R.id.img_account_logo)
    ImageView imgAccountLogo;
    @BindView(R.id.relative_change_pin)
    RelativeLayout relativeChangePin;
    @BindView(R.id.card_view)
    CardView cardView;
    @BindView(R.id.txt_menu_title)
    TextView txtMenuTitle;
    @BindView(R.id.txt_menu_change_pin)
    TextView txtMenuChangePin;
    @BindView(R.id.txt_subtitle)
    TextView txtSubtitle;
    @BindView(R.id.txt_acronym)
    TextView txtAcronym;
    @BindView(R.id.txt_device_name)
    TextView txtDeviceName;
    @BindView(R.id.img_icon_change_pin)
    ImageView imgIconChangePin;
    @BindView(R.id.img_icon_about)
    ImageView imgIconAbout;
    @BindView(R.id.img_icon_deactivate)
    ImageView imgIconDeactivate;
    @BindView(R.id.img_icon_help)
    ImageView imgIconHelp;
    @BindView(R.id.img_icon_check)
    ImageView imgIconCheck;
    @BindView(R.id.view_divider_0)
    View viewDivider0;
    @BindView(R.id.view_divider_3)
    View viewDivider3;
    @BindView(R.id.switch_fingerprint)
    SwitchCompat switchFingerprint;
    @BindView(R.id.switch_haptic_response)
    SwitchCompat switchHapticResponse;
    @BindView(R.id.view_nfc_auth)
    View viewNfcAuth;
    @BindView(R.id.switch_nfc)
    SwitchCompat switchNfc;
    @BindView(R.id.txt_nfc_title)
    TextView txtNfcTitle;
    @BindView(R.id.txt_nfc_subtext)
    TextView txtNfcSubtext;
    /**
     * Dialog button colours and the switch and spinner accent colour. applyTheme fills all three
     * from the colour assets. If theming fails before that point, they keep their default of 0.
     */
    private int negativeColor;
    private int positiveColor;
    private int accentColor;

    /**
     * Preference store read for the nickname, the domain, the toggle states, the device name and
     * the NFC chip id.
     */
    private AppPreferences settings;
    /**
     * Holds the most recent spinner from showProgress, so that hideProgress can dismiss it.
     */
    private MaterialDialog progressDialog;

    public static MainAccountFragment newInstance() {
        return new MainAccountFragment();
    }

    /**
     * Used when fingerprint confirmation succeeds. It ticks the switch, tints it and tells the
     * user.
     */
    public void enableFingerprintSwitch() {
        setSwitchChecked(switchFingerprint, true);
        Toast.makeText(context, R.string.txt_fp_swi_enable, Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the state and then tints both parts of the switch with a MULTIPLY filter. When checked,
     * the thumb takes accentColor and the track takes the same colour at alpha 128 of 255, about
     * half opacity. When unchecked, both use fixed colours. Inside applyTheme, accentColor is
     * assigned before the first call here, so the tint matches the theme.
     */
    private void setSwitchChecked(SwitchCompat sw, boolean isChecked) {
        sw.setChecked(isChecked);
        int white = Color.parseColor("#ececec");
        int alphaTintColor = ColorUtils.setAlphaComponent(accentColor, 128);
        Drawable thumbDrawable = sw.getThumbDrawable();
        Drawable trackDrawable = sw.getTrackDrawable();
        if (isChecked) {
            thumbDrawable.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
            trackDrawable.setColorFilter(alphaTintColor, PorterDuff.Mode.MULTIPLY);
        } else {
            thumbDrawable.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
            trackDrawable.setColorFilter(Color.parseColor("#63000000"), PorterDuff.Mode.MULTIPLY);
        }
    }


    @OnClick(R.id.view_check)
    void onCheckStateClicked() {
        // Debounce shared by every click handler through argumentId, which holds the time of the
        // last accepted click. Example: a click at 10,000 ms is accepted, a click at 10,500 ms is
        // dropped (difference 500 < 800), and a click at 10,900 ms is accepted. A tap on any other
        // item inside that window is dropped as well.
        if (SystemClock.elapsedRealtime() - argumentId < 800L) {
            return;
        }
        // elapsedRealtime is used because it keeps counting across sleep and ignores changes to
        // the wall clock.
        argumentId = SystemClock.elapsedRealtime();

        startActivity(CheckDeviceActivity.IntentFactory.createIntent(context));
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @OnClick(R.id.view_haptic_response)
    void onHapticResponseLayoutClicked() {
        if (SystemClock.elapsedRealtime() - argumentId < 800L) {
            return;
        }
        argumentId = SystemClock.elapsedRealtime();

        // The new state is computed from the switch before anything changes. The switch is then
        // flipped to that same value after the view model call.
        boolean isChecked = !switchHapticResponse.isChecked();
        getViewModel().setPinEnabled(context.getApplicationContext(), isChecked);
        setSwitchChecked(switchHapticResponse, !switchHapticResponse.isChecked());
    }

    @OnClick(R.id.view_nfc_auth)
    void onNfcClicked() {
        if (SystemClock.elapsedRealtime() - argumentId < 800L) {
            return;
        }
        argumentId = SystemClock.elapsedRealtime();

        // An unchecked switch means the user is turning NFC on. A card must first be attached in
        // another activity, and the switch only changes in onActivityResult.
        if (!switchNfc.isChecked()) {
            startActivityForResult(AttachNfcCardActivity.Companion.createActivationIntent(context.getApplicationContext()), REQ_NFC_AUTH);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {

            // The switch is checked on this path, so the value passed here is false. The stored
            // chip id is cleared and the switch is flipped to unchecked.
            getViewModel().setBiometricEnabled(context.getApplicationContext(), !switchNfc.isChecked());
            settings.setNfcChipId(null);

            setSwitchChecked(switchNfc, !switchNfc.isChecked());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the switch as it was. On success, the switch flips
        // first, so the view model receives the new state: true when it started unchecked.
        if (requestCode == REQ_NFC_AUTH && resultCode == Activity.RESULT_OK) {
            setSwitchChecked(switchNfc, !switchNfc.isChecked());
            getViewModel().setBiometricEnabled(context.getApplicationContext(), switchNfc.isChecked());
        }
    }

    @OnClick(R.id.view_fingerprints)
    void onFingerprintLayoutClicked() {
        if (SystemClock.elapsedRealtime() - argumentId < 800L) {
            return;
        }
        argumentId = SystemClock.elapsedRealtime();

        // applyTheme disables the switch when the domain config forbids fingerprints. A tap then
        // only forces it off and shows an error, and the view model is never called.
        if (!switchFingerprint.isEnabled()) {
            switchFingerprint.setChecked(false);
            Toast.makeText(context, R.string.err_fp_not_allowed, Toast.LENGTH_LONG).show();
            return;
        }

        // The switch flips before the view model answers. showFingerprintDisabled, clearList,
        // showFingerprintEnrollmentFailed, onCancel and onFingerprintCancelled set it back to
        // unchecked when enabling does not complete.
        boolean isChecked = !switchFingerprint.isChecked();
        // Example: with the switch off, a tap turns it on and starts the availability check. With
        // the switch on, a tap turns it off and asks the view model to disable fingerprints.
        setSwitchChecked(switchFingerprint, isChecked);
        if (isChecked) {
            getViewModel().checkFingerprintAvailability(context.getApplicationContext());
        } else {
            getViewModel().disableFingerprint(context.getApplicationContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu_master, container, false);
        // Views must be bound first, because applyTheme and updateDeviceName write to them
        // straight away. The binder handle is kept in viewUnbinder.
        viewUnbinder = ButterKnife.bind(this, v);
        context = getContext();
        // settings has to be set before applyTheme and updateDeviceName, which both read from it.
        settings = AppPreferences.getInstance(context);

        applyTheme();
        updateDeviceName();

        return v;
    }

    @OnClick(R.id.relative_change_pin)
    void onChangePinClicked() {
        if (SystemClock.elapsedRealtime() - argumentId < 800L) {
            return;
        }
        argumentId = SystemClock.elapsedRealtime();
        openChangePin();
    }

    @OnClick(R.id.view_device_name)
    void onDeviceNameClicked() {
        if (SystemClock.elapsedRealtime() - argumentId < 800L) {
            return;
        }
        argumentId = SystemClock.elapsedRealtime();

        // Loads status from the view model. The device name dialog is expected to come back
        // through showDeviceNameDialog.
        getViewModel().loadStatus(context.getApplicationContext());
    }

    @OnClick(R.id.view_about)
    void onAboutClicked() {
        if (SystemClock.elapsedRealtime() - argumentId < 800L) {
            return;
        }
        argumentId = SystemClock.elapsedRealtime();

        startActivity(AboutActivity.createIntent(context));
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @OnClick(R.id.view_deactivate)
    void onDeactivateClicked() {
        if (SystemClock.elapsedRealtime() - argumentId < 800L) {
            return;
        }
        argumentId = SystemClock.elapsedRealtime();

        // Goes through the view model. The confirmation appears later, in showCancelled.
        getViewModel().deactivate3(context.getApplicationContext());
    }

    @OnClick(R.id.view_help)
    void onHelpClicked() {
        if (SystemClock.elapsedRealtime() - argumentId < 800L) {
            return;
        }
        argumentId = SystemClock.elapsedRealtime();

        startActivity(HelpListActivity.createIntent(context));
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void showFingerprintDisabled() {
        setSwitchChecked(switchFingerprint, false);
        Toast.makeText(context, R.string.err_disabled_fp, Toast.LENGTH_LONG).show();
    }


    /**
     * Hides the NFC row and its switch and labels. GONE also removes the space they took up.
     */
    public void hideNfcSection() {
        viewNfcAuth.setVisibility(View.GONE);
        switchNfc.setVisibility(View.GONE);
        txtNfcTitle.setVisibility(View.GONE);
        txtNfcSubtext.setVisibility(View.GONE);
    }

    /**
     * The whole body sits in one try block. Any failure, such as missing config for the domain or
     * an unknown colour key, is logged, and the remaining views keep the colours and switch states
     * from the layout.
     */
    public void applyTheme() {
        try {
            String nickName = settings.getNickName();
            txtAccountName.setText(nickName);
            // Shows the first character of the nickname, upper-cased in the device locale, as the
            // avatar letter. An empty nickname leaves the acronym untouched. A null one throws
            // here and ends theming through the catch.
            if (nickName.length() > 0) {
                nickName = nickName.substring(0, 1).toUpperCase(Locale.getDefault());
                txtAcronym.setText(nickName);
            }

            // ConfigClient.create returns an Either. getOrElse turns its failure branch into a
            // RuntimeException, which the catch below logs.
            @SuppressWarnings("unchecked")
            ConfigClient spocConfig = EitherKt.getOrElse(ConfigClient.create(context),
                (err) -> {
                    throw new RuntimeException("Failed to create SpocManager instance.");
                }
            );

            // Per-domain settings are looked up by the domain stored in preferences. A missing
            // entry throws and skips all theming below.
            String domainName = settings.getTmpDomain();
            ConfigSnapshot domainConfig = spocConfig.getConfig(domainName);
            if (domainConfig == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domainName);
            }
            ConfigAssetReader spocManager = getViewModel().getSpocManager(context);

            int colorMainNav2;
            int colorMainNav;

            int colorSubheaderBg;
            int colorListHeader;
            int colorListAccent;
            int colorActivityBg;
            int colorListLabel;
            int colorListSeparator;
            int colorListSublabel;
            int colorMainBg;
            // Domain switches for the features. Fingerprint defaults to allowed when the key is
            // absent, and NFC defaults to not allowed.
            boolean isIdPortFingerPrintAllowed = domainConfig.getBoolean("fingerprint", true);
            domainConfig.getBoolean("darkModeAvailable", false);
            boolean isNfcAuthAllowed = domainConfig.getBoolean("nfcAuth", false);

            // Dark mode reads the same set of colour keys with a "dark." prefix. Apart from that,
            // the two branches assign the same variables.
            if (settings.isAllowDarkMode()) {
                colorMainNav = spocManager.getColor("dark.main.subheader.color");
                colorMainNav2 = spocManager.getColor("dark.main.navbar.text");

                colorSubheaderBg = spocManager.getColor("dark.main.subheader.bg");
                colorListHeader = spocManager.getColor("dark.list.header");
                colorListAccent = spocManager.getColor("dark.list.accent");
                colorActivityBg = spocManager.getColor("dark.activity.bg");
                colorListLabel = spocManager.getColor("dark.list.label");
                colorListSeparator = spocManager.getColor("dark.list.separator");
                colorListSublabel = spocManager.getColor("dark.list.sublabel");
                // The accent colour and the list accent come from the same key. accentColor is
                // kept in a field because setSwitchChecked and showProgress use it later.
                accentColor = spocManager.getColor("dark.list.accent");
                positiveColor = spocManager.getColor("dark.dialog.button.positive");
                negativeColor = spocManager.getColor("dark.dialog.button.negative");
                colorMainBg = spocManager.getColor("dark.main.bg");
            } else {
                colorMainNav = spocManager.getColor("main.subheader.color");
                colorMainNav2 = spocManager.getColor("main.navbar.text");

                colorSubheaderBg = spocManager.getColor("main.subheader.bg");
                colorListHeader = spocManager.getColor("list.header");
                colorListAccent = spocManager.getColor("list.accent");
                colorActivityBg = spocManager.getColor("activity.bg");
                colorListLabel = spocManager.getColor("list.label");
                colorListSeparator = spocManager.getColor("list.separator");
                colorListSublabel = spocManager.getColor("list.sublabel");
                accentColor = spocManager.getColor("list.accent");
                positiveColor = spocManager.getColor("dialog.button.positive");
                negativeColor = spocManager.getColor("dialog.button.negative");
                colorMainBg = spocManager.getColor("main.bg");
            }

            cardView.setCardBackgroundColor(colorActivityBg);
            viewAccount.setBackgroundColor(colorSubheaderBg);
            txtSubtitle.setTextColor(colorListHeader);
            txtAcronym.setTextColor(colorMainNav2);
            txtAccountName.setTextColor(colorMainNav);
            txtDeviceName.setTextColor(colorListSublabel);
            imgIconChangePin.setColorFilter(colorListAccent);
            txtMenuChangePin.setTextColor(colorListLabel);

            linearRootView.setBackgroundColor(colorMainBg);

            relativeChangePin.setBackground(SpocUtils.createPressedDrawable(colorListAccent));

            // The switches show the user's stored preferences. The domain flags read above only
            // control whether a feature is available at all.
            boolean isFingerprintPinAllowed = settings.isAllowFingerprint();
            boolean isPinCodeAllowed = settings.isAllowHapticResponse();
            boolean isNfcAuthAllowedSettings = settings.isAllowNfcAuth();

            // This must come after accentColor is assigned above, or the checked tint would use
            // the wrong colour.
            setSwitchChecked(switchFingerprint, isFingerprintPinAllowed);
            setSwitchChecked(switchHapticResponse, isPinCodeAllowed);
            setSwitchChecked(switchNfc, isNfcAuthAllowedSettings);

            // A disabled switch is what makes onFingerprintLayoutClicked refuse to toggle it.
            switchFingerprint.setEnabled(isIdPortFingerPrintAllowed);

            if (!isNfcAuthAllowed) {
                hideNfcSection();
            }

            // Each tappable row gets a pressed-state background built from the accent colour.
            viewAbout.setBackground(SpocUtils.createPressedDrawable(accentColor));
            viewCheck.setBackground(SpocUtils.createPressedDrawable(accentColor));
            viewDeactivate.setBackground(SpocUtils.createPressedDrawable(accentColor));
            viewDeviceName.setBackground(SpocUtils.createPressedDrawable(accentColor));
            viewFingerprints.setBackground(SpocUtils.createPressedDrawable(accentColor));
            viewHapticResponse.setBackground(SpocUtils.createPressedDrawable(accentColor));
            viewNfcAuth.setBackground(SpocUtils.createPressedDrawable(accentColor));
            viewHelp.setBackground(SpocUtils.createPressedDrawable(accentColor));

            txtMenuTitle.setTextColor(colorListHeader);
            imgIconDeactivate.setColorFilter(colorListAccent);
            imgIconAbout.setColorFilter(colorListAccent);
            imgIconHelp.setColorFilter(colorListAccent);
            imgIconCheck.setColorFilter(colorListAccent);

            // The separator colour is applied to all six dividers.
            viewDivider0.setBackgroundColor(colorListSeparator);
            viewDivider1.setBackgroundColor(colorListSeparator);
            viewDivider2.setBackgroundColor(colorListSeparator);
            viewDivider3.setBackgroundColor(colorListSeparator);
            viewDivider4.setBackgroundColor(colorListSeparator);
            viewDivider5.setBackgroundColor(colorListSeparator);

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public void openChangePin() {
        startActivity(ChangePinActivity.createChangePinIntent(context));
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onRefreshRequested() {
        // Refresh requests are answered by logging out through the view model.
        getViewModel().logout(context.getApplicationContext());
    }

    @Override
    public void showRetry() {
        Toast.makeText(context, R.string.error_ticket_expired, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(context, R.string.err_network, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showOffline() {
        Toast.makeText(context, R.string.txt_fp_swi_offline, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showDeviceNameDialog(String deviceName) {

        FragmentManager fm = getActivity().getSupportFragmentManager();
        DeviceNameDialogFragment editNameDialogFragment = DeviceNameDialogFragment.newInstance();
        editNameDialogFragment.show(fm, "fragment_device_name");
    }

    @Override
    public void showFingerprintDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FingerprintDialogFragment.newInstance().show(fm, "fragment_pin_fp");
    }

    @Override
    public void showCancelled() {

        // Confirmation dialog for deactivation. Only the positive button acts, through
        // onDeactivateConfirmed. The negative button, back and an outside tap just close it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .cancelable(true)
                .title(R.string.deactivate)
                .content(R.string.confirmAreYouSureDeactivate)
                .positiveText(R.string.contBackButton)
                .negativeText(R.string.cancelButton)
                .positiveColor(positiveColor)
                .negativeColor(negativeColor)
                .onPositive(this::onDeactivateConfirmed);
        builder.show();
    }


    /**
     * Signature fits the MaterialDialogs button callback. Dialog and action are not used, and the
     * same view model call is made as in onDeactivateRequested.
     */
    private void onDeactivateConfirmed(MaterialDialog dialog, DialogAction which) {
        getViewModel().activate(context.getApplicationContext());
    }

    @Override
    public void onDeactivateRequested() {
        getViewModel().activate(context.getApplicationContext());
    }

    @Override
    public void showProgress() {
        // The spinner cannot be cancelled, so it stays up until hideProgress runs. A second call
        // replaces the stored reference, and only the newest spinner can then be dismissed.
        progressDialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .progress(true, 0)
                .widgetColor(accentColor)
                .content(R.string.please_waitDots)
                .show();
    }

    @Override
    public void hideProgress() {
        // Safe to call before showProgress or twice: the null check and the isShowing check make
        // those calls no-ops.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showWelcomeScreen() {
        startActivity(WelcomeActivity.createIntent(context));
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void clearList() {
        setSwitchChecked(switchFingerprint, false);
        Toast.makeText(context, R.string.txt_fp_swi_canceled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showFingerprintEnrollmentFailed() {
        setSwitchChecked(switchFingerprint, false);
        Toast.makeText(context, R.string.txt_fp_enrollmant_faild, Toast.LENGTH_SHORT).show();
    }


    /**
     * Called from onCreateView and again after a rename, so the label shows the stored value.
     */
    private void updateDeviceName() {
        String deviceName = settings.getDeviceName();
        txtDeviceName.setText(deviceName);
    }

    @Override
    public void onDeviceNameChanged() {
        updateDeviceName();
        Toast.makeText(context, R.string.msg_dev_name_changed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        setSwitchChecked(switchFingerprint, false);
    }

    @Override
    public void onFingerprintSucceeded() {
        enableFingerprintSwitch();
    }

    @Override
    public void onFingerprintCancelled() {
        setSwitchChecked(switchFingerprint, false);
    }


    @Override
    public void showConfirmDialog() {
        ConfirmDialogFragment.show(getActivity().getSupportFragmentManager(), positiveColor, negativeColor);
    }

    @Override
    public void showSelectionDialog() {
        SelectionDialogFragment.show(getActivity().getSupportFragmentManager(), positiveColor, negativeColor);
    }
}
