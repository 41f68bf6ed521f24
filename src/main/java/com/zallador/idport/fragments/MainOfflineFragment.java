/*
 * Shows the offline main screen, whose two tappable rows open either a QR scanner or a
 * one-time-code generator, and colors its views from a configuration asset. onCreateView inflates
 * the layout, binds the annotated fields through ButterKnife, and then applies the theme colors,
 * which requires those fields to be bound already. Both tap handlers use the inherited argumentId
 * field as a shared last-tap timestamp to drop rapid repeat taps. The scanner opens only while
 * camera permission is held. A missing permission triggers a request with code 31, and the result
 * callback opens the scanner when the first result grants the camera.
 */
package com.zallador.idport.fragments;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import app.base.ViewModelFragment;

import app.spoc.settings.ConfigAssetReader;

import app.view2.ContextView;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.idport.main.otp.GenerateOtpActivity;
import com.zallador.idport.transaction.TransactionQrCodeScannerActivity;

import app.online.ConnectionViewModel;

import timber.log.Timber;
import com.zallador.idport.R;

/**
 * Passes itself as the ContextView for the ConnectionViewModel and supplies a context through
 * provideAppContext.
 */
public class MainOfflineFragment extends ViewModelFragment<ContextView, ConnectionViewModel> implements ContextView {


    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.constraintRootView)
    ConstraintLayout constraintRootView;

    @BindView(R.id.upperBar)
    ConstraintLayout upperBar;

    @BindView(R.id.txt_subtitle)
    TextView txtSubtitle;

    @BindView(R.id.txtMenuScanQR)
    TextView txtMenuScanQR;

    @BindView(R.id.txtMenuGenerateOTP)
    TextView txtMenuGenerateOTP;

    /**
     * Bound under the id cardViewActions; applyThemeColors does not recolor it.
     */
    @BindView(R.id.cardViewActions)
    CardView cardView;

    @BindView(R.id.relativeGenerateOtp)
    RelativeLayout relativeGenerateOtp;

    @BindView(R.id.relativeScanQrCode)
    RelativeLayout relativeScanQrCode;

    @BindView(R.id.imgIconLogin)
    ImageView imgIconLogin;

    @BindView(R.id.imgIconScan)
    ImageView imgIconScan;

    @BindView(R.id.view_divider_1)
    View viewDivider1;

    @BindView(R.id.imgMainIcon)
    ImageView imgMainIcon;

    public static MainOfflineFragment newInstance() {
        return new MainOfflineFragment();
    }

    /**
     * Opens the scanner and then overrides the transition so the screen slides up; the override
     * must come right after startActivity to apply to that launch.
     */
    private void startQrScannerActivity(FragmentActivity activity) {
        startActivity(TransactionQrCodeScannerActivity.createIntent(activity));
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_offline, container, false);

        // Stores the Unbinder in the inherited viewUnbinder field so the bindings can be released
        // later; every bound field is null until this call.
        viewUnbinder = ButterKnife.bind(this, view);

        toolbar.setTitle(R.string.main_offline_title);

        // Must run after binding because it writes to the bound views.
        applyThemeColors();

        return view;
    }

    @OnClick(R.id.relativeScanQrCode)
    void onScanQrClicked() {
        // Ignore repeated taps within 800 ms
        if (SystemClock.elapsedRealtime() - argumentId < 800) {
            return;
        }
        // Example: if argumentId holds 10000 and a tap comes at 10500, the gap of 500 is under 800
        // and the tap is dropped; a tap at 10900 passes and stores 10900. Only accepted taps
        // update the timestamp, so the window restarts from each accepted tap.
        argumentId = SystemClock.elapsedRealtime();
        FragmentActivity activity = getActivity();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Opening the scanner is deferred to onRequestPermissionsResult, which matches on this
            // request code 31.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 31);
        } else {
            startQrScannerActivity(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The superclass has already handled the result; results with any other request code are
        // ignored here.
        if (requestCode == 31) {
            // An interrupted request delivers empty arrays
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first entry is checked, which fits the single-permission request; a
                // denial leaves the screen unchanged.
                startQrScannerActivity(getActivity());
            }
        }
    }

    @OnClick(R.id.relativeGenerateOtp)
    void onGenerateOtpClicked() {
        // Ignore repeated taps within 800 ms
        if (SystemClock.elapsedRealtime() - argumentId < 800) {
            return;
        }
        // Shares argumentId with onScanQrClicked, so a tap on one row also blocks a tap on the
        // other for 800 ms.
        argumentId = SystemClock.elapsedRealtime();
        Activity activity = getActivity();
        startActivity(GenerateOtpActivity.createIntent(activity));
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Reads all eight colors before touching any view, so if loading the config or reading any
     * color throws, the exception is logged and no view is recolored.
     */
    public void applyThemeColors() {
        try {
            ConfigAssetReader configAssetReader = getViewModel().loadConfig(getContext());

            int colorMainNavbarText;
            int colorListHeader;
            int colorListAccent;
            int colorListLabel;
            int colorListSeparator;
            int colorListBg;
            int colorMainBg;
            int colorMainNavbarBackground;

            AppPreferences appPreferences = AppPreferences.getInstance(getContext());
            boolean isDarkModeSupported = appPreferences.isAllowDarkMode();
            // The preference chooses between two key sets. Each key in the dark set is the light
            // key with a dark. prefix, for example main.bg versus dark.main.bg.
            if (isDarkModeSupported) {
                colorMainNavbarText = configAssetReader.getColor("dark.main.navbar.text");
                colorListHeader = configAssetReader.getColor("dark.list.header");
                colorListAccent = configAssetReader.getColor("dark.list.accent");
                colorListLabel = configAssetReader.getColor("dark.list.label");
                colorListSeparator = configAssetReader.getColor("dark.list.separator");
                colorListBg = configAssetReader.getColor("dark.list.bg");
                colorMainBg = configAssetReader.getColor("dark.main.bg");
                colorMainNavbarBackground = configAssetReader.getColor("dark.main.navbar.bg");
            } else {
                colorMainNavbarText = configAssetReader.getColor("main.navbar.text");
                colorListHeader = configAssetReader.getColor("list.header");
                colorListAccent = configAssetReader.getColor("list.accent");
                colorListLabel = configAssetReader.getColor("list.label");
                colorListSeparator = configAssetReader.getColor("list.separator");
                colorListBg = configAssetReader.getColor("list.bg");
                colorMainBg = configAssetReader.getColor("main.bg");
                colorMainNavbarBackground = configAssetReader.getColor("main.navbar.bg");
            }

            toolbar.setTitleTextColor(colorMainNavbarText);
            txtSubtitle.setTextColor(colorListHeader);
            // The main icon is tinted with the navbar text color, so it matches the toolbar title.
            imgMainIcon.setColorFilter(colorMainNavbarText);

            imgIconLogin.setColorFilter(colorListAccent);
            imgIconScan.setColorFilter(colorListAccent);

            txtMenuGenerateOTP.setTextColor(colorListLabel);
            txtMenuScanQR.setTextColor(colorListLabel);

            viewDivider1.setBackgroundColor(colorListSeparator);

            constraintRootView.setBackgroundColor(colorMainBg);

            upperBar.setBackgroundColor(colorMainNavbarBackground);

            // colorListBg is used only as the base of the pressed-state backgrounds for the two
            // action rows.
            relativeGenerateOtp.setBackground(SpocUtils.createPressedDrawable(colorListBg));
            relativeScanQrCode.setBackground(SpocUtils.createPressedDrawable(colorListBg));

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public Context provideAppContext() {
        // Returns null while the fragment is not attached to a context, as getContext does.
        return getContext();
    }
}
