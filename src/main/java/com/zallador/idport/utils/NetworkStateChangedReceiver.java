/*
 * Receives connectivity broadcasts and tells the ConnectivityListener given to the constructor
 * whether the active network is connected or connecting. The receiver keeps no state besides that
 * listener.
 */
package com.zallador.idport.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import timber.log.Timber;

/**
 * Notifies the listener whenever the device's network connectivity changes.
 */
public class NetworkStateChangedReceiver extends BroadcastReceiver {

    private ConnectivityListener listener;

    public NetworkStateChangedReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("Network connectivity state changed");
        // Broadcasts that carry no extras are ignored, so neither callback fires for them.
        if (intent.getExtras() != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            // A network that is only connecting already counts as connected; no active network, or
            // one not yet connecting, goes to onDisconnected.
            if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
                Timber.d("Network " + activeNetInfo.getTypeName() + " connected");
                listener.onConnected();
            } else {
                Timber.d("Network disconnected");
                listener.onDisconnected();
            }
        }
    }

    public interface ConnectivityListener {
        void onConnected();
        void onDisconnected();
    }
}
