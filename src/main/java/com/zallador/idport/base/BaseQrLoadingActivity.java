/*
 * Shows a loading screen during activation. onCreate inflates the QR loading layout, binds its
 * views and colours them from the configuration of the domain given by getTmpDomain, including
 * every layer of the Lottie progress animation. The view callbacks send results to other screens:
 * a cleared form opens the unknown-domain screen, a network error opens the network error screen,
 * and onSuccess opens ActivationFailedActivity. Back presses and progress calls are ignored.
 */
package com.zallador.idport.base;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigSnapshot;
import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;

import app.view2.ActivationView;

import android.os.Bundle;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.zallador.idport.R;
import butterknife.ButterKnife;

import com.zallador.idport.activation.ActivationFailedActivity;
import com.zallador.idport.base.viewmodel.MaskedValueViewModel;
import com.zallador.idport.error.NetworkErrorActivity;
import com.zallador.idport.error.UnknownSpocDomainActivity;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;

import timber.log.Timber;

public abstract class BaseQrLoadingActivity<T extends ActivationView, S extends MaskedValueViewModel<T>>
        extends ServerCallActivity<T,S>
        implements ActivationView {

    @BindView(R.id.txt_value)
    protected TextView txtValue;
    @BindView(R.id.txt_title) TextView txtTitle;
    @BindView(R.id.progress_bar) protected LottieAnimationView progressBar;
    @BindView(R.id.constraint_rootView) ConstraintLayout constraintRootView;

    private void applyThemeColors(){
        final AppPreferences appPreferences = AppPreferences.getInstance(context);
        // Failures while creating the client, finding the config or reading colours are caught and
        // logged, so the screen keeps its layout colours.
        try {
            ConfigClient spocManager = EitherKt.getOrElse(ConfigClient.create(context),
                    t -> {
                        throw new RuntimeException("Failed to create SpocManager instance.");
                    });
            String tmpDomain = appPreferences.getTmpDomain();
            ConfigSnapshot config = spocManager.getConfig(tmpDomain);
            if (config == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + tmpDomain);
            }
            ConfigAssetReader spoc = ConfigAssetReaderFactory.INSTANCE.createReader(config);
            int accent;
            int status_bar;
            int background;
            // Only dark mode decides the keys here. For example, with dark mode allowed the
            // background comes from "dark.activation.bg", otherwise from "activation.bg".
            if (appPreferences.isAllowDarkMode()) {
                accent = spoc.getColor("dark.activation.input.accent");
                status_bar = spoc.getColor("dark.activation.statusbar.bg");
                background = spoc.getColor("dark.activation.bg");
            } else {
                accent = spoc.getColor("activation.input.accent");
                status_bar = spoc.getColor("activation.statusbar.bg");
                background = spoc.getColor("activation.bg");
            }

            SpocUtils.setStatusBarColor(this, status_bar);
            constraintRootView.setBackgroundColor(background);
            txtTitle.setTextColor(accent);
            txtValue.setTextColor(accent);
            // The "**" key path matches every layer of the animation, and the callback returns the
            // accent colour for every frame.
            progressBar.addValueCallback(
                    new KeyPath("**"),
                    LottieProperty.COLOR,
                    frameInfo -> accent
            );
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override public void showDialog() {
        // Reaching showDialog means the activity was opened without its start intent, so it logs a
        // warning and closes itself.
        Timber.w("This activity has been started without calling getStartIntent() method");
        finish();
    }

    @Override public void clearForm() {
        // Finishes after starting the next screen, so back navigation does not return here;
        // onSuccess does not finish.
        startActivity(UnknownSpocDomainActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    /**
     * No-ops: these calls neither show nor hide the layout's progress animation.
     */
    @Override public void showProgress() {
    }

    @Override public void hideProgress() {
    }

    @Override public void showNetworkError() {
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    @Override public void onSuccess() {
        startActivity(ActivationFailedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    // Back navigation is disabled on this screen
    @Override public void onBackPressed() {
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_qr_loading);
        // Views must be bound before applyThemeColors, which colours them.
        ButterKnife.bind(this);
        applyThemeColors();
    }
}
