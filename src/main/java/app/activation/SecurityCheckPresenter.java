/*
 * Drives the activation screen by a flow mode read from the arguments. dispatchByFlow is the entry
 * point. Mode 1 sends the account's message and, through CertDownloadCallback and
 * ConfigUpdateCallback, initializes certificates and the CM SDK before calling handleRootStatus.
 * Mode 2 continues activation directly, and modes 3 and 4 only show progress for half a second.
 * handleRootStatus fetches a property when the device has no root or root is enabled; otherwise it
 * picks a view step from the flow mode and the values it was given.
 */
package app.activation;

import app.auth.RootStatus;
import app.auth.SpocUtils;
import app.security2.SdkException;
import app.view.ActivationView;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zallador.idport.base.viewmodel.ErrorHandlingViewModel;

import callback.SecureInputCallback;

import app.cmsdk.CmSdkCallbacks;

/**
 * Handles the root check and the activation steps that depend on the current flow.
 */
public class SecurityCheckPresenter extends ErrorHandlingViewModel<ActivationView> {

    /**
     * Read only from the "act_flow" argument. Values 1 to 4 pick a flow; any other value takes
     * the default branches below.
     */
    private int flowMode;

    /**
     * Created once per presenter; ConfigUpdateCallback passes it to CmsdkCore.init.
     */
    final CmSdkCallbacks cmCallbacks = new CmSdkCallbacks();

/**
 * Checks the root status for the given domain and continues the activation flow accordingly.
 */
    void handleRootStatus(Context context, String domain, String account, String phoneNumber, SecureInputCallback callback) {
        RootStatus rootStatus = SpocUtils.getRootStatus(context, domain);
        switch (rootStatus) {
            case ROOT_ENABLED:
            case NO_ROOT:
                SpocUtils.fetchProperty(context, callback);
                break;
            // Here the step depends on flowMode and on which values are non-null. For example,
            // mode 2 with an account shows it as a phone number, while modes 3 and 4 need both
            // account and phoneNumber.
            case ROOT_WARNING:
                stopProgress();
                switch (flowMode) {
                    case 1:
                        if (account != null) {
                            getViewOptional().showEmail(account);
                        } else {
                            getViewOptional().showActivationStep();
                        }
                        break;
                    case 2:
                        if (account != null) {
                            getViewOptional().showPhoneNumber(account);
                        } else {
                            getViewOptional().showActivationStep();
                        }
                        break;
                    case 3:
                        if (account != null && phoneNumber != null) {
                            getViewOptional().showNameFields(account, phoneNumber);
                        } else {
                            getViewOptional().showActivationStep();
                        }
                        break;
                    case 4:
                        if (account != null && phoneNumber != null) {
                            getViewOptional().showActivationError(account, phoneNumber);
                        } else {
                            getViewOptional().showActivationStep();
                        }
                        break;
                    default:
                        getViewOptional().showActivationStep();
                        break;
                }
                break;
            case ROOT_DISABLED:
                stopProgress();
                getViewOptional().showActivationDone();
                break;
            // Unlike the other branches that skip the fetch, this one does not stop progress.
            default:
                getViewOptional().showActivationStep();
                break;
        }
    }

/**
 * Downloads the configuration for the account and then continues with the root check
 * for the account's domain.
 */
    private void downloadCertificates(Context context, String account) {
        //start progress
        startProgress();
        // The callback keeps this presenter, the account and the context for the later certificate
        // and root-check steps.
        SpocUtils.sendMessage(context, account, null, new CertDownloadCallback(this, account, context));
    }

    /**
     * context and account are unused. Progress starts and stops 500 ms later on the calling
     * thread's looper.
     */
    private void hideProgressAfterDelay(Context context, String account) {
        startProgress();
        new Handler().postDelayed(this::stopProgress, 500);
    }

    private void showProgressBriefly() {
        startProgress();
        new Handler().postDelayed(this::stopProgress, 500);
    }

    @Override
    public void handleCustomErrorCode(SdkException exception) {
        // Only code 44 is acted on; other codes change nothing in the view.
        if (exception.getCode() == 44) {
            getViewOptional().resetActivation();
        }
    }

    /**
     * Continues with the step of the current activation flow.
     */
    public void dispatchByFlow(Context context, String value) {
        // Modes 1 to 4 each have a branch. Any other value does nothing, including 0 when no
        // argument was given.
        switch (flowMode) {
            case 1:
                downloadCertificates(context, value);
                break;
            case 3:
                hideProgressAfterDelay(context, value);
                break;
            case 2:
                getViewOptional().continueActivation(value);
                break;
            case 4:
                showProgressBriefly();
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        if (arguments != null) {
            // getInt returns 0 when the key is missing, which selects the default branches.
            flowMode = arguments.getInt("act_flow");
        }
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }


}
