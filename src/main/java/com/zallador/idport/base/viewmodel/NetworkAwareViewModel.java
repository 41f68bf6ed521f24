/*
 * Base view model that listens for connectivity broadcasts while started and can load screen
 * configuration on demand. onStart registers the receiver on the view's application context and
 * onStop unregisters it. Connectivity callbacks therefore reach the subclass's
 * ConnectivityListener methods only between those two calls. loadConfig builds a ConfigAssetReader
 * once from the config snapshot for the stored temporary domain, and later calls return that
 * cached reader.
 */
package com.zallador.idport.base.viewmodel;

import app.auth.AppPreferences;

import app.security.StorageException;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import app.view2.ContextView;

import Outcomes.EitherKt;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;


import com.zallador.idport.utils.NetworkStateChangedReceiver;

import eu.inloop.viewmodel.AbstractViewModel;

public abstract class NetworkAwareViewModel<T extends ContextView> extends AbstractViewModel<T> implements NetworkStateChangedReceiver.ConnectivityListener {

    /**
     * Built with this view model as its listener, so connectivity changes call the subclass's
     * listener methods.
     */
    private NetworkStateChangedReceiver networkReceiver = new NetworkStateChangedReceiver(this);
    private ConfigAssetReader config;

    public ConfigAssetReader loadConfig(Context context) throws StorageException {
        // The reader is built only on the first call. Later calls return it even if the stored
        // domain has changed since.
        if (config == null) {
            // failSpocCreation is the fallback passed to resolveOr; it throws rather than
            // returning a client.
            ConfigClient client = EitherKt.resolveOr(ConfigClient.create(context), NetworkAwareViewModel::failSpocCreation);
            String domain = AppPreferences.getInstance(context).getTmpDomain();
            ConfigSnapshot snapshot = client.getConfig(domain);
            // A missing snapshot throws an unchecked RuntimeException naming the domain, not a
            // StorageException.
            if (snapshot == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }
            config = ConfigAssetReaderFactory.INSTANCE.createReader(snapshot);
        }

        return config;
    }

    /* ========================================================================
     * Lifecycle
     * ======================================================================== */

    @Override
    public void onStart() {
        super.onStart();
        // API 33 and later take an export flag, and the receiver is registered as not exported.
        // Older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getView().provideAppContext().registerReceiver(
                    networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                    Context.RECEIVER_NOT_EXPORTED
            );
        } else {
            getView().provideAppContext()
                    .registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedState) {
        super.onCreate(arguments, savedState);
    }

    @Override
    public void onStop() {
        // Must pair with the registration in onStart. Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        getView().provideAppContext().unregisterReceiver(networkReceiver);
        super.onStop();
    }

    private static Object failSpocCreation(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }
}
