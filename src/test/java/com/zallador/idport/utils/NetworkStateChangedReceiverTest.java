/*
 * Registers a NetworkStateChangedReceiver for CONNECTIVITY_ACTION with a listener that records its
 * calls, then sends four broadcasts: connected Wi-Fi, disconnected Wi-Fi, no active network, and
 * one with no extras. The expected list of three calls shows that the state comes from the
 * ConnectivityManager's active network, that a missing network counts as disconnected, and that a
 * broadcast without extras produces no call.
 */
package com.zallador.idport.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Connectivity job: a connectivity broadcast reaches the view models' listener as connected or disconnected. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateChangedReceiverTest {

    @Test
    public void connectivityBroadcastReachesListener() {
        Context app = RuntimeEnvironment.getApplication();
        // Calls are recorded in order, so the final check covers both their sequence and their
        // count.
        List<String> calls = new ArrayList<>();
        NetworkStateChangedReceiver receiver = new NetworkStateChangedReceiver(new NetworkStateChangedReceiver.ConnectivityListener() {
            @Override
            public void onConnected() {
                calls.add("connected");
            }

            @Override
            public void onDisconnected() {
                calls.add("disconnected");
            }
        });
        // Registered as NetworkAwareViewModel.onStart registers it.
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The broadcast carries only a network type; the state the listener sees comes from the
        // active network info set just before, so it must be set before each send.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkType", ConnectivityManager.TYPE_WIFI));
        // Delivery happens on the main looper, so idling after each send processes it before the
        // network info changes again.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkType", ConnectivityManager.TYPE_WIFI));
        shadowOf(Looper.getMainLooper()).idle();

        // With no active network at all, the expected third entry is "disconnected".
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkType", ConnectivityManager.TYPE_WIFI));
        // No extras: ignored.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both of the last broadcasts are delivered by this one idle; only one entry is expected
        // from them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("connected", "disconnected", "disconnected"), calls);
        // Unregistering ends the test with the receiver removed from the application.
        app.unregisterReceiver(receiver);
    }
}
