/*
 * Lists help entries read from a resource array and opens the detail screen for a tapped one.
 * onCreate themes the screen first, because applyTheme also fills the accent, separator and label
 * colour fields that the HelpAdapter is then built with. Taps reach openHelpDetail through the
 * touch listener, which passes a position into the same list the adapter shows. If theming fails,
 * those colour fields are still 0 when the adapter is made.
 */
package com.zallador.idport.main.help;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import app.ui2.HelpAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallador.idport.R;
import com.zallador.idport.base.ViewModelCoreActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class HelpListActivity extends ViewModelCoreActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerViewHelpItems)
    RecyclerView recyclerViewHelpItems;
    @BindView(R.id.constraintRootView)
    ConstraintLayout constraintRootView;

    /**
     * Set by applyTheme and read once in onCreate for the adapter; each stays 0 until applyTheme
     * reaches it.
     */
    private int accentColor;
    private int separatorColor;
    private int labelColor;

    public static Intent createIntent(Context context) {
        return new Intent(context, HelpListActivity.class);
    }

    // Each entry of the typed array holds a title and a content text.
    public static List<Help> loadHelpItems(Activity activity) {
        TypedArray array = activity.getResources().obtainTypedArray(R.array.help_items);

        List<Help> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // help[0] becomes the title and help[1] the content; an item with fewer than two texts
            // throws an index error. Three items give three Help objects in resource order.
            CharSequence[] help = array.getTextArray(i);
            out.add(new Help(help[0].toString(), help[1].toString()));
        }

        // A TypedArray must be recycled after use; every item has been read by this point.
        array.recycle();
        return out;
    }

    private void openHelpDetail(List<Help> helps, View view, int position) {
        // position indexes the list given to the adapter, e.g. position 2 opens the third entry;
        // view is not used.
        startActivity(HelpDetailActivity.createIntent(context, helps.get(position)));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    // Colours the screen and the list from the config of the current domain.
    private void applyTheme() {
        try {
            ConfigClient client = EitherKt.orThrow(ConfigClient.create(context), HelpListActivity::failSpocCreation);

            AppPreferences preferences = AppPreferences.getInstance(context);

            String domain = preferences.getTmpDomain();

            ConfigSnapshot snapshot = client.getConfig(domain);
            if (snapshot == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }

            ConfigAssetReader config = ConfigAssetReaderFactory.INSTANCE.createReader(snapshot);

            // The accent colour has no dark variant; "list.accent" is read in both modes.
            accentColor = config.getColor("list.accent");

            final int mainNavBarText;
            final int mainNavBarBg;

            final int statusBar;
            final int background;

            // Dark mode reads the "dark."-prefixed key for each of the other colours, e.g.
            // "dark.list.bg" instead of "list.bg".
            if(preferences.isAllowDarkMode()){
                mainNavBarText = config.getColor("dark.main.navbar.text");
                mainNavBarBg = config.getColor("dark.main.navbar.bg");

                statusBar = config.getColor("dark.main.statusbar.bg");

                background = config.getColor("dark.list.bg");
                separatorColor = config.getColor("dark.list.separator");
                labelColor = config.getColor("dark.list.label");
            }
            else {
                mainNavBarText = config.getColor("main.navbar.text");
                mainNavBarBg = config.getColor("main.navbar.bg");

                statusBar = config.getColor("main.statusbar.bg");

                background = config.getColor("list.bg");
                separatorColor = config.getColor("list.separator");
                labelColor = config.getColor("list.label");
            }

            constraintRootView.setBackgroundColor(background);
            SpocUtils.setStatusBarColor(this, statusBar);
            // The navbar text colour also tints the action bar icons.
            SpocUtils.setActionBarIconTint(this, mainNavBarText);
            toolbar.setTitleTextColor(mainNavBarText);
            toolbar.setBackgroundColor(mainNavBarBg);
        } catch (Exception e) {
            // A failure leaves the screen uncoloured by this method and any colour field not yet
            // read at 0; onCreate still builds the list.
            Timber.e(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without super.onBackPressed so the slide-down exit animation replaces the
        // default one.
        finish();
        overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_list);
        // Binding must come before applyTheme and the RecyclerView setup, which both use the bound
        // fields.
        ButterKnife.bind(this);
        setupActionBar(1, getText(R.string.help_title));
        applyTheme();

        // setHasFixedSize tells RecyclerView its size does not change with the adapter's contents.
        recyclerViewHelpItems.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutMgr = new LinearLayoutManager(this);
        recyclerViewHelpItems.setLayoutManager(layoutMgr);

        final List<Help> helps = loadHelpItems(this);
        recyclerViewHelpItems.setAdapter(new HelpAdapter(helps, accentColor, separatorColor, labelColor));
        // The listener gets the same helps list the adapter uses, so a tap position maps straight
        // to its Help.
        recyclerViewHelpItems.addOnItemTouchListener(new CacheManager(context, (view, position) -> openHelpDetail(helps, view, position)));

        setModelView(this);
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
        return "H1";
    }

    private static Object failSpocCreation(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }
}
