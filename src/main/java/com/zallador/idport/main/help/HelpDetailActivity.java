/*
 * Shows the title and text of one help entry passed in by createIntent. onCreate reads the extra,
 * inflates the layout, binds the views and then colours them from the domain config; a missing
 * extra closes the screen before any layout is set. Back, from the device or the toolbar home
 * button, finishes with a slide-down exit animation.
 */
package com.zallador.idport.main.help;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallador.idport.R;
import com.zallador.idport.base.ViewModelCoreActivity;

import timber.log.Timber;

public class HelpDetailActivity extends ViewModelCoreActivity {

    /**
     * The entry is stored under the key "help", the same key onCreate reads back, so the two must
     * stay in step.
     */
    public static Intent createIntent(Context context, Help help) {
        Intent intent = new Intent(context, HelpDetailActivity.class);
        intent.putExtra("help", help);
        return intent;
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.txtContent)
    TextView txtContent;
    @BindView(R.id.relativeHeader)
    RelativeLayout relativeHeader;
    @BindView(R.id.constraintRootView)
    ConstraintLayout constraintRootView;

    // Colours the screen from the config of the current domain.
    private void applyTheme() {
        try {
            // failSpocCreation always throws, so a failed client creation ends in the catch below
            // like every other theming error.
            ConfigClient client = EitherKt.orThrow(ConfigClient.create(context), HelpDetailActivity::failSpocCreation);

            AppPreferences preferences = AppPreferences.getInstance(context);

            String domain = preferences.getTmpDomain();

            // A null snapshot for the stored domain is turned into an exception so the catch logs
            // it like the other failures.
            ConfigSnapshot snapshot = client.getConfig(domain);
            if (snapshot == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }

            ConfigAssetReader config = ConfigAssetReaderFactory.INSTANCE.createReader(snapshot);

            final int mainNavBarText;
            final int mainNavBarBg;

            final int statusBar;
            final int background;

            // Dark mode picks the keys with a "dark." prefix, e.g. "dark.main.navbar.bg" instead
            // of "main.navbar.bg"; both branches read the same four colours.
            if(preferences.isAllowDarkMode()){
                mainNavBarText = config.getColor("dark.main.navbar.text");
                mainNavBarBg = config.getColor("dark.main.navbar.bg");

                statusBar = config.getColor("dark.main.statusbar.bg");

                background = config.getColor("dark.internal.bg");
            }
            else {
                mainNavBarText = config.getColor("main.navbar.text");
                mainNavBarBg = config.getColor("main.navbar.bg");

                statusBar = config.getColor("main.statusbar.bg");

                background = config.getColor("internal.bg");
            }

            // Every colour is read before the first view is touched, so a failed lookup leaves all
            // views as the layout drew them.
            constraintRootView.setBackgroundColor(background);
            SpocUtils.setStatusBarColor(this, statusBar);
            toolbar.setTitleTextColor(mainNavBarText);
            // The title text and the header take the toolbar's text and background colours.
            txtTitle.setTextColor(mainNavBarText);
            toolbar.setBackgroundColor(mainNavBarBg);
            relativeHeader.setBackgroundColor(mainNavBarBg);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish plus the override gives the slide-down exit
        // instead of the default transition.
        finish();
        overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Help help = getIntent().getParcelableExtra("help");
        // A null extra means the screen was started without createIntent; returning before
        // setContentView keeps every bound field unused.
        if (help == null) {
            Timber.e("This activity has been started without calling getStartIntent()!");
            finish();
            return;
        }

        setContentView(R.layout.activity_help_detail);
        // Views must be bound before applyTheme, which writes to the bound fields.
        ButterKnife.bind(this);
        setupActionBar(1, "", toolbar);
        applyTheme();

        txtTitle.setText(help.getTitle());
        txtContent.setText(help.getContent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected String getErrorCode() {
        return "H2";
    }

    /**
     * Declared to return Object only so it can serve as the failure handler for orThrow; it never
     * returns.
     */
    private static Object failSpocCreation(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }
}
