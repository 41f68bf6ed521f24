package app.callbacks2;

import app.view2.PinEntryView;

/**
 * Lifecycle and message callbacks, added on top of the PIN entry view contract.
 */
public interface SessionCallbacks extends PinEntryView {

    void onResume2();

    void onTimeout();

    void onDestroy();

    void onError();

    void onMessage(String str);

    void onStart();

    void onStop2();

    void onPause2();

}
