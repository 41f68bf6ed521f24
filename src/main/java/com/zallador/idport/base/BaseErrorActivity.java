/*
 * Builds a generic error screen. Subclasses supply the title, description, button texts, click
 * listeners and an optional image. onCreate inflates the shared error layout, binds its views and
 * applies those values, then colours the screen from the configuration of the domain returned by
 * getTmpDomain. The colour set depends on two flags: whether any account is stored (hasSpocDomain)
 * and whether dark mode is allowed. Theming failures are only logged, so the screen still opens
 * with its layout colours.
 */
package com.zallador.idport.base;

import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigSnapshot;
import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;

import app.security.StorageException;

import app.view2.BaseView;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.zallador.idport.R;
import com.zallador.idport.error.NetworkErrorActivity;
import butterknife.ButterKnife;

import com.zallador.idport.base.viewmodel.SimpleViewModel;

import timber.log.Timber;

/**
 * Base class for error activities<br>
 * Subclass this to show error screen<br>
 */
public abstract class BaseErrorActivity<T extends BaseView, S extends SimpleViewModel<T>> extends ServerCallActivity<T, S> {

    @BindView(R.id.txt_title) TextView txtTitle;
    @BindView(R.id.txt_description) protected TextView txtDescription;
    @BindView(R.id.btn_top) Button btnButtonTop;
    @BindView(R.id.btn_bottom) protected Button btnButtonBottom;
    @BindView(R.id.coordinator_rootView) CoordinatorLayout coordinatorRootView;
    @BindView(R.id.img_main_image) ImageView imgMainImage;

    /**
     * Accent colour for dialogs, read from the "dialog.accent" key during theming with 0 as its
     * default; it also stays 0 if theming throws before that key is read.
     */
    protected int dialogAccentColor = 0;

    /**
     * String resource id for the title; it is set unconditionally, so it must name an existing
     * string.
     */
    protected abstract int titleText();

    protected abstract int descriptionText();

    /** OnClick listener for the button with primary style, null hides the button */
    protected abstract View.OnClickListener topClickListener();

    /** 0 keeps the button's text from the layout */
    protected abstract int topButtonText();

    /** OnClick listener for the button with secondary style */
    protected abstract View.OnClickListener bottomClickListener();

    /** 0 keeps the button's text from the layout */
    protected abstract int bottomButtonText();

    /** returning 0 keeps the main error image from the layout */
    protected int mainImageResource() {
        return 0;
    }

    /** Screens that make no request of their own open the network error screen. */
    @Override
    public void showNetworkError() {
        // Opens the network error screen with a slide-up transition; this activity is not
        // finished.
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void applyThemeColors() {
        // Any failure below, including a missing configuration, is caught at the end and only
        // logged, and colours already applied stay in place.
        try {
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            // ConfigClient.create returns an Either; a failure is turned into an exception so that
            // it reaches the catch below.
            ConfigClient spocManager = EitherKt.getOrElse(ConfigClient.create(context),
                    t -> {
                        throw new RuntimeException("Failed to create SpocManager instance.");
                    });
            String tmpDomain = appPreferences.getTmpDomain();
            ConfigSnapshot config = spocManager.getConfig(tmpDomain);
            // A null config means nothing is stored for that domain, and theming stops here.
            if (config == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + tmpDomain);
            }
            ConfigAssetReader spoc = ConfigAssetReaderFactory.INSTANCE.createReader(config);
            boolean darkModeFeature = appPreferences.isAllowDarkMode();
            int status_bar;
            int nav_bar;
            int background;
            int illustration;
            int title;
            int txt_text;
            int primary_text;
            int primary_background;
            int secondary_text;
            int secondary_stroke;
            // The key prefix comes from two flags: "activity.error" when at least one account is
            // stored, "activation.error" otherwise, each with a "dark." prefix when dark mode is
            // allowed. For example, one stored account with dark mode off reads the background
            // from "activity.error.bg".
            if (hasSpocDomain()) {
                if (darkModeFeature) {
                    status_bar = spoc.getColor("dark.activity.error.statusbar.bg");
                    nav_bar = spoc.getColor("dark.activity.error.navbar");
                    background = spoc.getColor("dark.activity.error.bg");
                    illustration = spoc.getColor("dark.activity.error.illustration");
                    title = spoc.getColor("dark.activity.error.title");
                    txt_text = spoc.getColor("dark.activity.error.text");
                    primary_text = spoc.getColor("dark.activity.error.button.primary.text");
                    primary_background = spoc.getColor("dark.activity.error.button.primary.bg");
                    secondary_text = spoc.getColor("dark.activity.error.button.secondary.text");
                    secondary_stroke = spoc.getColor("dark.activity.error.button.secondary.stroke");
                } else {
                    status_bar = spoc.getColor("activity.error.statusbar.bg");
                    nav_bar = spoc.getColor("activity.error.navbar");
                    background = spoc.getColor("activity.error.bg");
                    illustration = spoc.getColor("activity.error.illustration");
                    title = spoc.getColor("activity.error.title");
                    txt_text = spoc.getColor("activity.error.text");
                    primary_text = spoc.getColor("activity.error.button.primary.text");
                    primary_background = spoc.getColor("activity.error.button.primary.bg");
                    secondary_text = spoc.getColor("activity.error.button.secondary.text");
                    secondary_stroke = spoc.getColor("activity.error.button.secondary.stroke");
                }
            } else {
                if (darkModeFeature) {
                    status_bar = spoc.getColor("dark.activation.error.statusbar.bg");
                    nav_bar = spoc.getColor("dark.activation.error.navbar");
                    background = spoc.getColor("dark.activation.error.bg");
                    illustration = spoc.getColor("dark.activation.error.illustration");
                    title = spoc.getColor("dark.activation.error.title");
                    txt_text = spoc.getColor("dark.activation.error.text");
                    primary_text = spoc.getColor("dark.activation.error.button.primary.text");
                    primary_background = spoc.getColor("dark.activation.error.button.primary.bg");
                    secondary_text = spoc.getColor("dark.activation.error.button.secondary.text");
                    secondary_stroke = spoc.getColor("dark.activation.error.button.secondary.stroke");
                } else {
                    status_bar = spoc.getColor("activation.error.statusbar.bg");
                    nav_bar = spoc.getColor("activation.error.navbar");
                    background = spoc.getColor("activation.error.bg");
                    illustration = spoc.getColor("activation.error.illustration");
                    title = spoc.getColor("activation.error.title");
                    txt_text = spoc.getColor("activation.error.text");
                    primary_text = spoc.getColor("activation.error.button.primary.text");
                    primary_background = spoc.getColor("activation.error.button.primary.bg");
                    secondary_text = spoc.getColor("activation.error.button.secondary.text");
                    secondary_stroke = spoc.getColor("activation.error.button.secondary.stroke");
                }
            }

            dialogAccentColor = spoc.getColorOrDefault("dialog.accent", 0);
            coordinatorRootView.setBackgroundColor(background);
            SpocUtils.setStatusBarColor(this, status_bar);
            SpocUtils.setActionBarIconTint(this, nav_bar);
            txtTitle.setTextColor(title);
            txtDescription.setTextColor(txt_text);
            // Tints the illustration rather than replacing it, so the image from mainImageResource
            // or from the layout is kept.
            imgMainImage.setColorFilter(illustration);
            // The top button gets a filled tinted background, while the bottom button only gets a
            // coloured outline.
            ViewCompat.setBackgroundTintList(btnButtonTop, ColorStateList.valueOf(primary_background));
            btnButtonTop.setTextColor(primary_text);
            // Expects the bottom button's background to be a GradientDrawable; any other type
            // makes the cast throw, and the catch logs it.
            GradientDrawable drawable = (GradientDrawable) btnButtonBottom.getBackground();
            // The stroke width comes from an integer resource and is taken in pixels, as setStroke
            // expects.
            int strokeWidth = getResources().getInteger(R.integer.activity_button_width_default);
            drawable.setStroke(strokeWidth, secondary_stroke);
            btnButtonBottom.setBackground(drawable);
            btnButtonBottom.setTextColor(secondary_text);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Reports whether the account manager holds any account. A storage failure is logged and
     * treated as no accounts, which selects the activation colour keys.
     */
    private boolean hasSpocDomain() {
        boolean result = false;
        try {
            result = ManagerCache.getManager(this).loadAccounts().length > 0;
        } catch (StorageException e) {
            Timber.e(e);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass shares this one layout, so all the bound ids must exist in it.
        setContentView(R.layout.activity_error);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this, this);
        txtTitle.setText(titleText());
        txtDescription.setText(descriptionText());

        // Both button text ids are read first, and only non-zero ids replace the layout's text.
        int text = topButtonText();
        int bottomButtonText = bottomButtonText();
        if (text != 0) {
            btnButtonTop.setText(text);
        }
        if (bottomButtonText != 0) {
            btnButtonBottom.setText(bottomButtonText);
        }

        View.OnClickListener topClickListener = topClickListener();
        // A null top listener hides the button as GONE, so it takes no space. The bottom button
        // always stays visible and gets whatever listener is returned.
        if (topClickListener != null) {
            btnButtonTop.setOnClickListener(topClickListener);
        } else {
            btnButtonTop.setVisibility(View.GONE);
        }
        btnButtonBottom.setOnClickListener(bottomClickListener());

        int mainImageResource = mainImageResource();
        if (mainImageResource != 0) {
            imgMainImage.setImageResource(mainImageResource);
        }
        // Theming runs last so that it acts on views that are already bound and filled in.
        applyThemeColors();
    }
}
