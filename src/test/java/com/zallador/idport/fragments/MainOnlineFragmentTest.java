package com.zallador.idport.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.casemobilesdk.object.CMTransaction;
import com.zallador.idport.R;
import com.zallador.idport.transaction.models.JsonTransaction;
import com.zallador.idport.transaction.models.OnlineTransaction;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.spoc.settings.ConfigAssetReader;
import app.state.ServiceAvailability;
import app.ui2.MainPagerAdapter;
import callback.PinCallback;
import host.HostSetup;

/**
 * The Online tab, made by HomeActivity's MainPagerAdapter and hosted in an activity that takes the
 * tab's service status as HomeActivity does (PinCallback). No account can exist here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainOnlineFragmentTest {

    /** Stands where HomeActivity stands: hosts page 0 of the pager adapter and records the statuses it reports. */
    public static class TabHost extends AppCompatActivity implements PinCallback {
        final List<ServiceAvailability> statuses = new ArrayList<>();
        MainOnlineFragment tab;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            MainPagerAdapter pages = new MainPagerAdapter(getSupportFragmentManager(), ServiceAvailability.ONLINE);
            tab = (MainOnlineFragment) pages.getItem(0);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        }

        @Override
        public void onPinResult(ServiceAvailability result) {
            statuses.add(result);
        }
    }

    private static String shown(TabHost host, int id) {
        return ((TextView) host.tab.requireView().findViewById(id)).getText().toString();
    }

    /** An awaiting item as the server sends it; header is the JSON of its header. */
    private static List<JsonTransaction> item(String id, String header) throws Exception {
        String data = "{\"version\":1,\"channel\":{\"tpp\":false,\"id\":\"bank\"},\"showKeyboard\":1,\"header\":" + header + "}";
        CMTransaction cm = new CMTransaction(new JSONObject().put("id", id).put("type", 1)
                .put("data", Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .put("created", 1700000000L).put("expiration", 1700000300L));
        return Collections.singletonList(new OnlineTransaction(cm));
    }

    private static int visibility(TabHost host, int id) {
        return host.tab.requireView().findViewById(id).getVisibility();
    }

    /** Job: a refresh with nothing hides the lists' headers, lists and mark-as-read; a later one with items shows them again. */
    @Test
    public void listsHideWhenEmptyAndShowAgainWithItems() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TabHost host = HostSetup.open(TabHost.class, new Intent(app, TabHost.class));
        ConfigAssetReader theme = host.tab.getViewModel().getSpocClient(app);
        int[] lists = {R.id.txtTransactions, R.id.recyclerViewTransactions, R.id.txtMessages, R.id.recyclerViewMessages, R.id.appCompatImageButtonMarkAsRead};

        host.tab.mergeTransactions(new ArrayList<>(), new ArrayList<>(), theme);
        for (int id : lists) assertEquals(View.GONE, visibility(host, id));

        host.tab.mergeTransactions(item("tx-1", "{\"title\":\"Payment\"}"), item("msg-1", "{\"title\":\"News\"}"), theme);
        for (int id : lists) assertEquals(View.VISIBLE, visibility(host, id));
    }

    /** Job: a row shows its title and summary in the theme's own colours, and a reused row shows the summary again after a row without one. */
    @Test
    @SuppressWarnings("unchecked")
    public void rowColoursAndSummaryOnReusedRow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TabHost host = HostSetup.open(TabHost.class, new Intent(app, TabHost.class));
        ConfigAssetReader theme = host.tab.getViewModel().getSpocClient(app);
        List<JsonTransaction> rows = new ArrayList<>(item("tx-1", "{\"title\":\"Login\"}"));
        rows.addAll(item("tx-2", "{\"title\":\"Payment\",\"summary1\":\"10 EUR to Shop\"}"));
        host.tab.mergeTransactions(rows, new ArrayList<>(), theme);

        // One row view, bound first to the row without summary or description, then reused for the next, as the list recycles it.
        RecyclerView list = host.tab.requireView().findViewById(R.id.recyclerViewTransactions);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        TextView title = row.itemView.findViewById(R.id.txtTitle);
        TextView summary = row.itemView.findViewById(R.id.txtDescription);
        assertEquals(View.GONE, summary.getVisibility());

        adapter.bindViewHolder(row, 1);
        assertEquals("Payment", title.getText().toString());
        assertEquals(theme.getColor("awaiting.queue.title"), title.getCurrentTextColor());
        assertEquals("10 EUR to Shop", summary.getText().toString());
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertEquals(theme.getColor("awaiting.queue.description"), summary.getCurrentTextColor());
    }

    /** Job: a fetch while the tab has no view defers its refresh to the next bind; the bind after that renders the tab again. */
    @Test
    public void deferredRefreshRunsOnceThenBindsRender() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TabHost host = HostSetup.open(TabHost.class, new Intent(app, TabHost.class));

        // Tab left (view destroyed): the fetch stops at the missing account with no view to refresh.
        host.getSupportFragmentManager().beginTransaction().detach(host.tab).commitNow();
        host.tab.getViewModel().fetchTransactions(app);
        // Back: the deferred refresh runs instead of rendering.
        host.getSupportFragmentManager().beginTransaction().attach(host.tab).commitNow();
        assertEquals("", shown(host, R.id.txtStatusInfoTitle));

        // Left and back again: this bind renders the empty state and reports the status.
        int reported = host.statuses.size();
        host.getSupportFragmentManager().beginTransaction().detach(host.tab).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(host.tab).commitNow();
        assertEquals(app.getString(R.string.main_status_offline_title), shown(host, R.id.txtStatusInfoTitle));
        assertEquals(reported + 1, host.statuses.size());
    }

    /** Job: the tab loads (empty state, status ONLINE), the fetch stops at the missing account, a lost connection shows. */
    @Test
    public void tabLoadsStopsAtAccountAndFollowsConnectivity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TabHost host = HostSetup.open(TabHost.class, new Intent(app, TabHost.class));

        // Bound with nothing loaded: the empty state, and ONLINE is reported to the host.
        assertEquals(View.VISIBLE, host.tab.requireView().findViewById(R.id.constraintLayoutStatusInfo).getVisibility());
        assertEquals(app.getString(R.string.main_status_offline_title), shown(host, R.id.txtStatusInfoTitle));
        assertEquals(ServiceAvailability.ONLINE, host.statuses.get(0));
        // onResume fetched: ManagerCache.getAccount has no account (MissingAccountException), so the
        // progress ends with the time of the attempt and the view is asked to refresh, which closes the host.
        assertTrue(shown(host, R.id.txtUpdateBar).startsWith(app.getString(R.string.main_last_update, "").trim()));
        assertTrue(host.isFinishing());

        // A connectivity broadcast with no active network reaches the tab's view model.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkType", ConnectivityManager.TYPE_WIFI));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceAvailability.UNAVAILABLE_INTERNET, host.statuses.get(host.statuses.size() - 1));
        assertEquals(app.getString(R.string.main_status_pending_title), shown(host, R.id.txtStatusInfoTitle));
    }
}
