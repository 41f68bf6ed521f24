/*
 * View model that only logs the connect and disconnect notifications from its network-aware base
 * class. It changes no view and leaves creation to the base.
 */
package app.online;

import android.os.Bundle;

import app.view2.ContextView;

import com.zallador.idport.base.viewmodel.NetworkAwareViewModel;

import timber.log.Timber;

public class ConnectionViewModel extends NetworkAwareViewModel<ContextView> {
    @Override
    public void onConnected() {
        Timber.d("onConnect");
    }

    @Override
    public void onDisconnected() {
        Timber.d("onDisconnect");
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
    }
}
