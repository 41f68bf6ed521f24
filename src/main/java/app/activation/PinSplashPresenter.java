package app.activation;

import app.security2.SdkException;
import app.view.ConfirmView;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zallador.idport.base.viewmodel.MaskedValueViewModel;

/**
 * Shows the masked PIN and then the confirmation after a short delay.
 */
public class PinSplashPresenter extends MaskedValueViewModel<ConfirmView> {

    private Handler confirmationHandler;
    private final Runnable showConfirmationRunnable = this::showPinAfterDelay;


    @Override
    public void onBindView(ConfirmView confirmView) {
        super.onBindView(confirmView);
        // handle pin state
        if (pinCode == null) {
            getViewOptional().onMissingArguments();
        } else {
            getViewOptional().showMaskedPin(mask());
            // After 1800 ms the confirmation runs on this thread's looper. Each bind replaces any
            // pending delayed call.
            if (confirmationHandler == null) {
                confirmationHandler = new Handler();
            }
            confirmationHandler.removeCallbacks(showConfirmationRunnable);
            confirmationHandler.postDelayed(showConfirmationRunnable, 1800);
        }
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        if (arguments != null) {
            // The PIN comes only from the arguments, and a missing key leaves it null.
            pinCode = arguments.getString("pin", null);
        }
        // The username is cleared on every create, whether or not arguments were given.
        username = null;
    }

    private void showPinAfterDelay() {
        // Passes the unmasked PIN to the view.
        getViewOptional().showConfirmation(pinCode);
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }

    public void onAttachContext(Context context) {
        //no need to handle context here
    }

    @Override
    public void handleCustomErrorCode(SdkException e) {
        //no need to handle errors here
    }
}
