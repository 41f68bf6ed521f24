package com.zallador.idport.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallador.idport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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
