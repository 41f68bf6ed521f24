/*
 * Shows the About screen: app version, text, title and footer, under a toolbar coloured from the
 * remote config for the domain kept in preferences. applyTheme picks the dark or light set of
 * colour keys from the dark-mode preference and paints the views. Any failure while theming is
 * only logged, so the screen keeps its layout colours. Back and the toolbar's home button both
 * close the screen with a reverse slide animation.
 */
package com.zallador.idport.main;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallador.idport.R;
import com.zallador.idport.base.ViewModelCoreActivity;

import timber.log.Timber;

public class AboutActivity extends ViewModelCoreActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txt_app_version)
    TextView txtVersion;
    @BindView(R.id.txt_footer)
    TextView txtFooter;
    @BindView(R.id.txt_text)
    TextView txtText;
    @BindView(R.id.txt_title)
    TextView txtTitle;

    /**
     * Static method for creating Intent which starts this activity
     *
     * @param context activity
     * @return intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    /**
     * Must run after the views are bound, since it writes to the toolbar and text views.
     */
    private void applyTheme() {
        try {
            int statusBarColor;
            int titleColor;
            int navTextColor;
            int navBgColor;
            int colorBlack;
            AppPreferences prefs = AppPreferences.getInstance(context);
            // If the config client cannot be created, the fallback throws, and the catch below
            // logs the error.
            ConfigClient spocManager = EitherKt.getOrElse(ConfigClient.create(context), error -> throwSpocManagerError(error));
            String domain = prefs.getTmpDomain();
            // The snapshot is looked up for the domain saved in preferences. A null snapshot leads
            // to the exception below instead of theming.
            ConfigSnapshot snapshot = spocManager.getConfig(domain);
            if (snapshot != null) {
                ConfigAssetReader configAssetReader = ConfigAssetReaderFactory.INSTANCE.createReader(snapshot);
                if (prefs.isAllowDarkMode()) {
                    statusBarColor = configAssetReader.getColor("dark.main.statusbar.bg");
                    titleColor = configAssetReader.getColor("dark.internal.title");
                    navTextColor = configAssetReader.getColor("dark.main.navbar.text");
                    navBgColor = configAssetReader.getColor("dark.main.navbar.bg");
                    colorBlack = configAssetReader.getColor("dark.internal.text");
                } else {
                    statusBarColor = configAssetReader.getColor("main.statusbar.bg");
                    titleColor = configAssetReader.getColor("internal.title");
                    navTextColor = configAssetReader.getColor("main.navbar.text");
                    navBgColor = configAssetReader.getColor("main.navbar.bg");
                    colorBlack = configAssetReader.getColor("internal.text");
                }
                toolbar.setTitleTextColor(navTextColor);
                toolbar.setBackgroundColor(navBgColor);
                // Alpha 163 of 255, about 64% opacity, makes the footer a faded version of the
                // body text colour.
                txtFooter.setTextColor(ColorUtils.setAlphaComponent(colorBlack, 163));
                txtText.setTextColor(colorBlack);
                txtTitle.setTextColor(titleColor);
                SpocUtils.setStatusBarColor(this, statusBarColor);
                SpocUtils.setActionBarIconTint(this, navTextColor);
                // Returning here skips the throw below, which is reached only when no snapshot was
                // found.
                return;
            }
            // Thrown inside the try so it ends in the same log-only handling as a failed colour
            // lookup.
            throw new RuntimeException("SpocConfig not found for domain: " + domain);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Fallback used when the SpocManager instance can not be created
     *
     * @param error creation error
     * @return never returns
     */
    private static Object throwSpocManagerError(Object error) {
        // Throws every time, so getOrElse never returns a value on the error path.
        throw new RuntimeException("Failed to create SpocManager instance.");
    }

    @Override
    public void onBackPressed() {
        finish();
        // The transition is set after finish so it animates this screen's exit with a reverse
        // slide.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * onCreate
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        setupActionBar(1, getText(R.string.about_title));
        // Themed before the version text is set; a theming failure does not stop the rest of
        // onCreate.
        applyTheme();
        try {
            final String appName = getPackageName();
            final PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(appName, 0);
            // Builds text such as "1.2.3 (45)" from the version name and version code, then places
            // it in the about_version string.
            final String appVersion = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
            StringBuilder sb = new StringBuilder(getString(R.string.about_version, appVersion));
            txtVersion.setText(sb);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            // If the package info cannot be read, the version line is hidden rather than left
            // empty.
            txtVersion.setVisibility(View.GONE);
        }
        setModelView(this);
    }

    /**
     * onOptionsItemSelected
     *
     * @param item menu item
     * @return boolean if item selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow does the same as Back, including its exit animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getErrorCode() {
        // Fixed error code for this screen.
        return "B1";
    }
}
