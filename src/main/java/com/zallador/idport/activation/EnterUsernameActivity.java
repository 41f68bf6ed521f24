/*
 * Activity where the user enters a username and starts activation through SecurityCheckPresenter.
 * Intents carry an act_flow number and, from one factory, an act_pin string. onCreate binds the
 * views and loads the temporary domain's dark or light colors via loadSpocTheme; the continue
 * button is enabled only while the field holds text. The continue button hands the text to the
 * presenter's dispatchByFlow. The presenter's ActivationView callbacks then show or dismiss a
 * progress dialog or start one of several follow-up activities with a slide-up transition.
 */
package com.zallador.idport.activation;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.activation.SecurityCheckPresenter;

import app.view.ActivationView;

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
import android.text.Editable;
import android.text.TextWatcher;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.ColorUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.R;
import com.zallador.idport.base.ServerCallActivity;
import com.zallador.idport.error.NetworkErrorActivity;
import com.zallador.idport.error.RootedDeviceActivity;
import com.zallador.idport.error.RootedDeviceWarningActivity;
import com.zallador.idport.error.UnknownSpocDomainActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;

import timber.log.Timber;

public final class EnterUsernameActivity extends ServerCallActivity<ActivationView, SecurityCheckPresenter> implements ActivationView {

    @BindView(R.id.coordinator_root_view) CoordinatorLayout coordinatorRootView;
    @BindView(R.id.edit_username) MaterialEditText editUsername;
    @BindView(R.id.til_username) TextInputLayout tilUsername;
    @BindView(R.id.fab_continue) FloatingActionButton fabContinue;
    /**
     * These colors are set from the domain configuration in loadSpocTheme; the disabled and error
     * fab values are then replaced by alpha-reduced copies.
     */
    int backgroundColor; // Background

    // Active background related colors
    int statusBarColor;
    int navBarColor;
    int fabBackgroundColor;
    int fabIconColor;

    // Inactive background related colors
    int fabDisabledBackgroundColor;
    int fabDisabledIconColor;

    // Shared colors
    int inputTextColor;

    // Colors for error background
    int errorBackgroundColor;

    // Active error background related colors
    int errorStatusBarColor;
    int errorNavBarColor;
    int errorFabBackgroundColor;
    int errorFabIconColor;

    // Input accent colors
    int inputAccentColor;
    int errorInputAccentColor;

    // Dialog colors
    int dialogAccentColor = 0;

    /**
     * Assigned in onCreate before loadSpocTheme, which reads the temporary domain and the
     * dark-mode flag from it.
     */
    AppPreferences settings;

    /**
     * Dialog from the latest showProgress, closed by hideProgress; null until the first
     * showProgress.
     */
    private MaterialDialog progressDialog;

    /**
     * Opens the screen with act_flow 2 and no pin.
     */
    public static Intent createIntent(Context context) {

        Intent intent = createBaseIntent(context);
        intent.putExtra("act_flow", 2);
        return intent;
    }

    /**
     * Same screen with act_flow 4 and the pin as a String extra under act_pin.
     */
    public static Intent createIntentWithPin(Context context, String pin) {

        Intent intent = createBaseIntent(context);
        intent.putExtra("act_flow", 4);
        intent.putExtra("act_pin", pin);
        return intent;
    }

    private static Intent createBaseIntent(Context context) {
        return new Intent(context, EnterUsernameActivity.class);
    }

    /**
     * Fallback handed to getOrElse when ConfigClient creation fails. It only throws, so
     * loadSpocTheme's catch sends the user to showActivationStep.
     */
    private static Object failSpocCreation(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");
        
    }

    @Override
    protected String getErrorCode() {
        return "A1";
    }

    /**
     * Each navigation callback starts its target, then calls overridePendingTransition right after
     * startActivity so the slide-up pair replaces the default transition.
     */
    @Override
    public void showNetworkError() {
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Builds a non-cancelable indeterminate dialog that the user cannot dismiss; hideProgress
     * closes it.
     */
    @Override
    public void showProgress() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
            .cancelable(false)
            .progress(true, 0).content(
                    R.string.enter_username_progress);

        if (dialogAccentColor != 0) builder.widgetColor(dialogAccentColor);

        progressDialog = builder.show();

    }

    @Override
    public void showPhoneNumber(String phoneNumber) {
        startActivity(EnterActivationCodeActivity.createIntentWithUsername(context, phoneNumber));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showActivationStep() {
        startActivity(ActivationFailedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * The RootedDeviceWarningActivity routes map one-to-one onto its factories: showEmail uses
     * flow one, showActivationCode flow two, showNameFields flow three and showActivationError
     * flow four. The last two also pass the pin.
     */
    @Override
    public void showActivationError(String pin, String username) {
        startActivity(RootedDeviceWarningActivity.createFlowFourIntent(context, username, pin));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Ignores taps within 800 ms of the last accepted one, using the inherited lastClickTime and
     * elapsedRealtime. The keyboard is hidden before the typed text and the application context go
     * to dispatchByFlow.
     */
    @OnClick(R.id.fab_continue)
    void activateWithIdCode() {
        if ((SystemClock.elapsedRealtime() - lastClickTime < 800L)) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        SpocUtils.hideKeyboard(this);
        SecurityCheckPresenter viewModel = getViewModel();
        viewModel.dispatchByFlow(context.getApplicationContext(), editUsername.getText().toString());
    }

    @Override
    public void showActivationCode(String tempUsername) {
        startActivity(RootedDeviceWarningActivity.createFlowTwoIntent(context, tempUsername));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * The null check covers a hideProgress that arrives before any showProgress.
     */
    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showActivationDone() {
        startActivity(RootedDeviceActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void resetActivation() {
        startActivity(UnknownSpocDomainActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void showEmail(String email) {
        startActivity(RootedDeviceWarningActivity.createFlowOneIntent(context, email));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_username);
        ButterKnife.bind(this);

        setupActionBar(1, "");
        // Must be assigned here, before loadSpocTheme dereferences it.
        settings = AppPreferences.getInstance(this);

        // On every edit the field error is cleared and the normal theme reapplied; continue is
        // then enabled only for non-empty text, so deleting the last character disables it again.
        editUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                onUsernameChanged();

                if (editable.length() > 0) {
                    enableContinueButton();
                } else {
                    disableContinueButton();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        tilUsername.setHint(getString(R.string.enter_username_email));

        // loadSpocTheme precedes disableContinueButton because the disabled fab colors are derived
        // at the end of loadSpocTheme.
        loadSpocTheme();
        this.disableContinueButton();
        setModelView(this);
    }

    private void loadSpocTheme() {
        try {
            ConfigClient spocConfigClient = EitherKt.getOrElse(ConfigClient.create(this.context), EnterUsernameActivity::failSpocCreation);

                String tempDomain = this.settings.getTmpDomain();
                ConfigSnapshot mapConfig = spocConfigClient.getConfig(tempDomain);
                // A missing snapshot for the stored temporary domain becomes an exception so the
                // catch handles it like any other failure.
                if (mapConfig == null) {
                    throw new RuntimeException("SpocConfig not found for domain: " + tempDomain);
                } else {
                    ConfigAssetReaderFactory readerFactory = ConfigAssetReaderFactory.INSTANCE;
                    ConfigAssetReader reader = readerFactory.createReader(mapConfig);
                    // The dark-mode flag chooses between two key sets, and both branches fill the
                    // same fourteen fields.
                    if (this.settings.isAllowDarkMode()) {
                        this.backgroundColor = reader.getColor("dark.activation.bg");
                        this.statusBarColor = reader.getColor("dark.activation.statusbar.bg");
                        this.inputAccentColor = reader.getColor("dark.activation.input.accent");
                        this.inputTextColor = reader.getColor("activation.input.text");
                        this.navBarColor = reader.getColor("dark.activation.navbar");
                        this.fabBackgroundColor = reader.getColor("dark.activation.fab.bg");
                        this.fabIconColor = reader.getColor("dark.activation.fab.icon");
                        this.errorBackgroundColor = reader.getColor("dark.activation.error.bg");
                        this.errorInputAccentColor = reader.getColor("dark.activation.error.input.accent");
                        this.errorStatusBarColor = reader.getColor("dark.activation.error.statusbar.bg");
                        this.errorNavBarColor = reader.getColor("dark.activation.error.navbar");
                        this.errorFabBackgroundColor = reader.getColor("dark.activation.error.fab.bg");
                        this.errorFabIconColor = reader.getColor("dark.activation.error.fab.icon");
                        this.dialogAccentColor = reader.getColor("dark.dialog.accent");
                    } else {
                        this.backgroundColor = reader.getColor("activation.bg");
                        this.statusBarColor = reader.getColor("activation.statusbar.bg");
                        this.inputAccentColor = reader.getColor("activation.input.accent");
                        this.inputTextColor = reader.getColor("activation.input.text");
                        this.navBarColor = reader.getColor("activation.navbar");
                        this.fabBackgroundColor = reader.getColor("activation.fab.bg");
                        this.fabIconColor = reader.getColor("activation.fab.icon");
                        this.errorBackgroundColor = reader.getColor("activation.error.bg");
                        this.errorInputAccentColor = reader.getColor("activation.error.input.accent");
                        this.errorStatusBarColor = reader.getColor("activation.error.statusbar.bg");
                        this.errorNavBarColor = reader.getColor("activation.error.navbar");
                        this.errorFabBackgroundColor = reader.getColor("activation.error.fab.bg");
                        this.errorFabIconColor = reader.getColor("activation.error.fab.icon");
                        this.dialogAccentColor = reader.getColor("dialog.accent");
                    }

                    // applyTheme runs only when every color was read; after a failure the views
                    // keep their prior styling.
                    this.applyTheme();
                }
        }
        catch (Exception exception) {
            Timber.e(exception);
            this.showActivationStep();
        }
        // Runs even after a failure, so these four fields are always assigned. 97 of 255 is about
        // 38% opacity, so 0xFF2196F3 becomes 0x612196F3. setAlphaComponent replaces the alpha
        // rather than scaling it, so rerunning this on the two error fields, which are overwritten
        // in place, gives the same result.
        this.fabDisabledBackgroundColor = ColorUtils.setAlphaComponent(this.fabBackgroundColor, 97);
        this.fabDisabledIconColor = ColorUtils.setAlphaComponent(this.fabIconColor, 97);
        this.errorFabBackgroundColor = ColorUtils.setAlphaComponent(this.errorFabBackgroundColor, 97);
        this.errorFabIconColor = ColorUtils.setAlphaComponent(this.errorFabIconColor, 97);
    }

    /**
     * Applies the normal, non-error colors; onUsernameChanged calls it again so each edit restores
     * this look. navBarColor tints the action bar icons, and the accent color drives the
     * underline, the primary color and the hint.
     */
    private void applyTheme() {
        coordinatorRootView.setBackgroundColor(backgroundColor);
        SpocUtils.setStatusBarColor(this, statusBarColor);
        SpocUtils.setActionBarIconTint(this, navBarColor);
        editUsername.setUnderlineColor(inputAccentColor);
        editUsername.setPrimaryColor(inputAccentColor);
        editUsername.setTextColor(inputTextColor);
        SpocUtils.setHintTextColor(tilUsername, inputAccentColor);
    }

    /**
     * Uses the alpha-reduced copies from loadSpocTheme; called from onCreate and whenever the
     * field becomes empty.
     */
    public void disableContinueButton() {
        fabContinue.setEnabled(false);
        fabContinue.getDrawable().setColorFilter(fabDisabledIconColor, PorterDuff.Mode.SRC_IN);
        fabContinue.setBackgroundTintList(ColorStateList.valueOf(fabDisabledBackgroundColor));
    }

    /**
     * Full-strength fab colors, used whenever the field holds text.
     */
    public void enableContinueButton() {
        fabContinue.setEnabled(true);
        fabContinue.getDrawable().setColorFilter(fabIconColor, PorterDuff.Mode.SRC_IN);
        fabContinue.setBackgroundTintList(ColorStateList.valueOf(fabBackgroundColor));
    }

    public void onUsernameChanged() {
        tilUsername.setError(null);
        applyTheme();
    }

    @Override
    public void showNameFields(String pin, String username) {
        startActivity(RootedDeviceWarningActivity.createFlowThreeIntent(context, username, pin));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

}
