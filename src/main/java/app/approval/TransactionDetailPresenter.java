/*
 * Drives the detail screen where an online or QR (offline) transaction is approved, rejected or
 * signed. onCreate reads the transactions from the arguments. onBindView then creates the config
 * client, shows the transaction and replays UI events that were deferred into pending flags while
 * no view was attached. checkAuthenticationRequired chooses the authentication UI at most once per
 * setup. It weighs fingerprint hardware, the transaction's auth methods, preferences, the NFC
 * config and the PIN-reminder rules. submitTransaction sends the approval to processWithAuth for
 * online transactions, or to signTransaction for QR ones, whose OTP is then shown. SDK error codes
 * map to UI in handleCustomErrorCode. The config-dependent checks need onBindView to have run
 * first.
 */
package app.approval;

import app.security.StorageException;

import app.approval.ui.TransactionScreen;

import app.auth.AppPreferences;
import app.auth.AuthFlow;
import app.auth.ManagerCache;
import app.auth.MissingAccountException;
import app.auth.SpocUtils;
import app.auth.TransactionMode;

import app.security2.AuthenticationMethod;
import app.security2.SdkException;
import app.security2.SdkUtils;

import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import app.state2.ExpansionState;

import app.account.Account;
import app.account.ReceiptCallback;
import app.account.RequestCallback;
import app.account.StatusCallback;

import app.otp.OneTimePassword;

import app.auth.ActionGuard;

import auth.AuthCallback;
import auth.CertificateProvider;
import auth.CmPinAuthentication;
import auth.NoAuth;

import Outcomes.EitherKt;

import android.content.Context;
import android.os.Bundle;

import com.zallador.idport.base.viewmodel.PinViewModel;
import com.zallador.idport.transaction.models.OnlineTransaction;
import com.zallador.idport.transaction.models.QRTransaction;
import com.zallador.idport.transaction.models.Transaction;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import timber.log.Timber;
import com.zallador.idport.R;

public class TransactionDetailPresenter extends PinViewModel<TransactionScreen> {

    /*
    -----------------------------------------------------------------------------------------------------\

    Constants

    -----------------------------------------------------------------------------------------------------/
    */

    private static final String INTENT_ONLINE_TRANSACTION = "TransactionDetailViewModel.INTENT_ONLINE_TRANSACTION";
    /**
     * Bundle keys read in onCreate; together with INTENT_ONLINE_TRANSACTION they are the
     * presenter's only inputs.
     */
    private static final String INTENT_OFFLINE_TRANSACTION = "TransactionDetailViewModel.INTENT_OFFLINE_TRANSACTION";
    private static final String INTENT_FROM_PUSH = "TransactionDetailViewModel.INTENT_FROM_PUSH";
    private static final String INTENT_OPEN_KEYBOARD = "TransactionDetailViewModel.INTENT_OPEN_KEYBOARD";

    /*
    -----------------------------------------------------------------------------------------------------\

    Fields

    -----------------------------------------------------------------------------------------------------/
    */

    private ConfigSnapshot spocConfig;
    /**
     * Created in onBindView and null before then, or null when creation fails. isNfcAuthRequired,
     * isPinReminderDue and promptFingerprintOrPin catch the resulting exceptions and fall back to
     * false, true and no prompt.
     */
    private ConfigClient biometricSubscription;

    private OnlineTransaction onlineTransaction;
    private QRTransaction offlineTransaction;
    /**
     * Points at whichever transaction arrived; the online one wins when both are present.
     */
    private Transaction transaction;

    /**
     * Updated only by onScrollChanged through setState; getState exposes it to the view.
     */
    private ExpansionState state = ExpansionState.IDLE;

    private boolean fromPush;
    private boolean openKeyboard;

    /**
     * Each pending flag is set by a show method when no view is attached, then replayed and
     * cleared in onBindView.
     */
    private boolean pendingShowError;
    private int pendingMessageRes;
    private boolean pendingShowRetry;
    private boolean pendingCancelled;
    private boolean pendingShowPinReminder;
    private boolean pendingShowPinPrompt;
    private boolean pendingShowNetworkException;
    private boolean pendingShowBiometricPrompt;
    private boolean pendingPinFailedFlag;
    private boolean pendingFingerprintFlag;
    /**
     * Set through setPendingPinFlag and cleared by clearPendingPinFlag or by onBindView, which
     * then shows the authorization UI.
     */
    private boolean pinPreviouslySet;
    /**
     * True from showProgress until hideProgressAndRefresh. While it is set, onVisibilityChanged
     * does nothing and onBindView shows progress again.
     */
    private boolean loading;
    /**
     * Guard that lets checkAuthenticationRequired run its setup once; onVisibilityChanged clears
     * it when the screen becomes visible again.
     */
    private boolean initialized;

    /*
    -----------------------------------------------------------------------------------------------------\

    Public

    -----------------------------------------------------------------------------------------------------/
    */

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);

        if (arguments != null) {
            onlineTransaction = arguments.getParcelable(INTENT_ONLINE_TRANSACTION);
            offlineTransaction = arguments.getParcelable(INTENT_OFFLINE_TRANSACTION);
            fromPush = arguments.getBoolean(INTENT_FROM_PUSH);
            openKeyboard = arguments.getBoolean(INTENT_OPEN_KEYBOARD);

            // The online transaction's id is registered with ActionGuard, but only for transactions
            // that came from a push.
            if (fromPush && onlineTransaction != null) {
                // The key is the CM transaction id, and it is registered only when both conditions
                // hold.
                ActionGuard.getInstance().registerKey(onlineTransaction.getCmTransaction().getId());
            }
        }

        // The transactions come only from the arguments here. With neither present, transaction
        // stays null and the cancel dialog is shown.
        if (onlineTransaction != null) {
            transaction = onlineTransaction;
        } else if (offlineTransaction != null) {
            transaction = offlineTransaction;
        } else {
            Timber.e("Missing required parameter.");
            getViewOptional().showCancelDialog();
        }
    }

    @Override
    public void onBindView(TransactionScreen view) {
        super.onBindView(view);

        try {
            // When creation fails, onSpocManagerFailed shows the cancel dialog and returns null.
            // getSpocConfig then throws on the null client, so the catch below shows a generic
            // error and skips the replay.
            biometricSubscription = EitherKt.getOrElse(ConfigClient.create(getViewOptional().getContext()), this::onSpocManagerFailed);
            TransactionScreen detailView = view;
            detailView.showTransaction(transaction, getSpocConfig(detailView.getContext()));
        } catch (Exception e) {
            Timber.e(e);
            showGenericError();
            return;
        }

        // Replays deferred state in a fixed order: progress message, spinner, then each one-shot
        // prompt. Each one-shot flag is cleared before its show method so it fires only once.
        if (pendingMessageRes != 0) {
            view.setProgress(pendingMessageRes);
        }
        if (loading) {
            showProgress();
        }
        if (pendingShowRetry) {
            pendingShowRetry = false;
            showRetry();
        }

        if (pendingShowError) {
            pendingShowError = false;
            showGenericError();
        }

        if (pendingShowPinPrompt) {
            pendingShowPinPrompt = false;
            showPinPrompt();
        }

        if (pendingShowPinReminder) {
            pendingShowPinReminder = false;
            showPinReminder();
        }

        if (pendingShowNetworkException) {
            pendingShowNetworkException = false;
            openNetworkErrorActivity();
        }

        if (pendingCancelled) {
            pendingCancelled = false;
            showTransactionCancelled();
        }

        if (pinPreviouslySet) {
            pinPreviouslySet = false;
            view.showAuthorization();
        }

        if (pendingShowBiometricPrompt) {
            pendingShowBiometricPrompt = false;
            showBiometricPrompt();
        }

        // Unlike the others, this flag is not cleared on replay. Only resetFlags clears it, when a
        // digit or delete is pressed.
        if (pendingPinFailedFlag) view.setButtonsEnabled(pendingFingerprintFlag, false);
    }

    public void onNoAuthSelected(Context context) {
        // The authenticator is built from the UTF-8 bytes of the entered pin, but only the non-NFC
        // branch uses it. The NFC branch passes the raw pin to the view instead.
        final CmPinAuthentication authentication = new CmPinAuthentication(pin.encode(StandardCharsets.UTF_8));

        if (isNfcAuthRequired(context)) {
            getViewOptional().showPrompt(onlineTransaction, pin);
        } else {
            submitTransaction(context, authentication);
        }
    }

    public void onPinlessAuthRequested(Context context) {
        checkAuthenticationRequired(context);

        // Runs the one-time auth setup first. Submission happens only when the transaction lists
        // NO_PIN, using NoAuth; the online transaction is checked before the offline one.
        if (onlineTransaction != null && onlineTransaction.getCmTransaction().hasAuthMethod(AuthenticationMethod.NO_PIN)) {
            submitWithoutSignature(context);
        } else if (offlineTransaction != null && offlineTransaction.hasAuthMethod(AuthenticationMethod.NO_PIN)) {
            submitWithoutSignature(context);
        }
    }

    public void onVisibilityChanged(boolean visible) {
        if (loading) {
            return;
        }

        // Becoming visible again after setup counts as a timeout: the pin is released, the view
        // goes back, flags are reset and the timeout screen is shown.
        if (initialized && visible) {
            initialized = false;
            releasePin();
            getViewOptional().goBack();
            resetTransactionState();
            getViewOptional().showTimeout2();
        } else if (fromPush) {
            getViewOptional().hideProgress2();
        } else {
            getViewOptional().clearInput();
        }
    }

    public int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up Android's own status_bar_height dimension; when the lookup returns 0 the method
        // returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public void onScrollChanged(int top, int scrollViewHeight, int containerHeight) {
        boolean stateChanged;

        // Example: top 100, scroll view 500, container 800 gives 600 < 800, so COLLAPSED. Top 300
        // gives 800, which is not less than 800, so EXPANDED (or FULLY_EXPANDED if top were 0).
        // FULLY_EXPANDED reports a change on every call, even when the state was already set.
        if (top + scrollViewHeight < containerHeight) {
            stateChanged = state != ExpansionState.COLLAPSED;
            if (stateChanged) {
                setState(ExpansionState.COLLAPSED);
            }
        } else if (top == 0) {
            stateChanged = true;
            setState(ExpansionState.FULLY_EXPANDED);
        } else {
            stateChanged = state != ExpansionState.EXPANDED;
            if (stateChanged) {
                setState(ExpansionState.EXPANDED);
            }
        }

        if (stateChanged) {
            if (state == ExpansionState.EXPANDED || state == ExpansionState.FULLY_EXPANDED) {
                // Both expanded states map to step 4 and the collapsed state maps to step 0; the
                // view is updated only when the state changed.
                getViewOptional().showStep(4);
            } else if (state == ExpansionState.COLLAPSED) {
                getViewOptional().showStep(0);
            }
        }
    }

    /**
     * Once setup has run, returning finishes the flow. Otherwise setup runs only if the
     * transaction or the arguments ask for the keyboard.
     */
    public void onReturnFromBackground() {
        if (initialized) {
            getViewOptional().finishFlow();
        } else if (transaction.isShowKeyboard() || openKeyboard) {
            checkAuthenticationRequired(getViewOptional().getContext());
        }
    }

    /**
     * Rejects online transactions. Offline ones only clear input. Account or storage failures from
     * the rejection are caught, which clears the progress message and shows the cancelled screen.
     */
    public void onConfirmClicked(Context context) {
        try {
            if (onlineTransaction != null) {
                rejectTransaction(context);
            } else if (offlineTransaction != null) {
                getViewOptional().clearInput();
            }
        } catch (Exception e) {
            Timber.e(e);
            resetPinCounter();
            showTransactionCancelled();
        }
    }

    @Override
    public void clearView() {
        getViewOptional().showSummary();
        super.clearView();
    }

    @Override
    public void onDeletePressed() {
        super.onDeletePressed();
        resetTransactionState();
    }

    @Override
    public void onDigitPressed(char digit) {
        super.onDigitPressed(digit);
        resetTransactionState();
    }

    @Override
    public void handleNetworkException() {
        openNetworkErrorActivity();
    }

    public int getTransactionTypeCode() {
        // Takes the brand from the offline transaction when present, otherwise from the online
        // one.
        return offlineTransaction != null ? offlineTransaction.getBrand() : onlineTransaction.getBrand();
    }

    public ExpansionState getState() {
        return state;
    }

    private void setState(ExpansionState state) {
        this.state = state;
    }

    public int calculateOffset(int screenHeight, int actionbarHeight, int statusBarHeight, int maxWidthHeightRatio) {
        // Example: 1920 - 600 - (72 + 168) = 1080.
        return screenHeight - maxWidthHeightRatio - (statusBarHeight + actionbarHeight);
    }

    public void submitWithAuthenticator(Context context, CertificateProvider certificateAuthenticator) {
        submitTransaction(context, certificateAuthenticator);
    }

    public void clearPendingPinFlag() {
        pinPreviouslySet = false;
    }

    /*
    -----------------------------------------------------------------------------------------------------\

    Private

    -----------------------------------------------------------------------------------------------------/
    */

    private void checkAuthenticationRequired(Context context) {
        if (initialized) {
            return;
        }

        // Set before any checks so a second call returns early even when no biometric branch ran.
        initialized = true;
        getViewOptional().showRetry();

        // Only when fingerprint hardware is present and the transaction allows biometrics.
        // Otherwise setup ends after showRetry.
        if (AuthFlow.hasFingerprint(context) && (isOnlineBiometricAllowed() || isQrBiometricAllowed())) {
            AppPreferences preferences = AppPreferences.getInstance(context);

            // The biometric path needs fingerprint allowed in preferences and no PIN reminder due.
            // When NFC auth applies it stops here; in every other case promptFingerprintOrPin
            // decides.
            if (preferences.isAllowFingerprint() && !isPinReminderDue(preferences)) {
                if (isNfcAuthRequired(context)) return;

                getViewOptional().showNotice();

                if (!transaction.isShowKeyboard()) {
                    getViewOptional().showError();
                }
            } else {
                promptFingerprintOrPin(preferences);
            }
        }
    }

    private boolean isNfcAuthRequired(Context context) {
        if (onlineTransaction == null) {
            return false;
        }
        // Only online transactions whose brand equals 42 are checked for NFC auth.
        if (onlineTransaction.getBrand() != 42) {
            return false;
        }

        try {
            AppPreferences preferences = AppPreferences.getInstance(context);
            String domain = preferences.getTmpDomain();
            ConfigSnapshot spocConfig = biometricSubscription.getConfig(domain);
            if (spocConfig == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }

            // NFC auth needs both the domain config's nfcAuth flag and the user preference. Any
            // failure, including a null client, counts as not required.
            return spocConfig.getBoolean("nfcAuth", false)
                    && preferences.isAllowNfcAuth();

        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    private boolean isQrBiometricAllowed() {
        if (offlineTransaction == null) {
            return false;
        }

        // A NO_PIN method rules out biometrics even when FINGERPRINT or BIOMETRICS is also listed.
        return !offlineTransaction.hasAuthMethod(AuthenticationMethod.NO_PIN)
                && (offlineTransaction.hasAuthMethod(AuthenticationMethod.FINGERPRINT)
                    || offlineTransaction.hasAuthMethod(AuthenticationMethod.BIOMETRICS));
    }

    private boolean isOnlineBiometricAllowed() {
        if (onlineTransaction == null) {
            return false;
        }

        return !onlineTransaction.getCmTransaction().hasAuthMethod(AuthenticationMethod.NO_PIN)
                && (onlineTransaction.getCmTransaction().hasAuthMethod(AuthenticationMethod.FINGERPRINT)
                    || onlineTransaction.getCmTransaction().hasAuthMethod(AuthenticationMethod.BIOMETRICS));
    }

    private boolean isPinReminderDue(AppPreferences preferences) {
        try {
            String domain = preferences.getTmpDomain();
            ConfigSnapshot spocConfig = biometricSubscription.getConfig(domain);
            if (spocConfig == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }

            String configValue = spocConfig.getOptString("pinReminder");

            // valueOf throws on a null or unknown name. The catch below then returns true, so a
            // bad config makes the reminder due.
            switch (TransactionMode.valueOf(configValue)) {
                case NONE:
                    return false;
                case X_TIME:
                    int days = spocConfig.getInt("pinReminderDays");
                    int whole = days;

                    Date lastEntered = preferences.getLastEnteredPinDate();
                    Date now = new Date();

                    long diff = now.getTime() - lastEntered.getTime();
                    // DAYS.convert truncates. Example: 10 days 5 hours gives 10, and with
                    // pinReminderDays 10 the check 10 > 10 is false, so the reminder is first due
                    // after 11 whole days.
                    long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                    return diffDays > whole;
                case X_TRX:
                    int trxCount = spocConfig.getInt("pinReminderCount");
                    int savedCount = preferences.getPinReminderCounter();
                    // The counter goes up on certificate-based approvals (see
                    // approveOnlineTransaction). Example: a count of 5 with a configured 5 is due.
                    return savedCount >= trxCount;
                default:
                    Timber.w("Unknown pin reminder value - %s", configValue);
                    return true;
            }
        } catch (Exception e) {
            Timber.e(e);
            return true;
        }
    }

    private void promptFingerprintOrPin(AppPreferences prefs) {
        try {
            String domain = prefs.getTmpDomain();
            ConfigSnapshot spocConfig = biometricSubscription.getConfig(domain);
            if (spocConfig == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }

            // The config's fingerprint flag chooses between the transaction-detail and cancel
            // actions. Failures are only logged, so no prompt is shown.
            boolean shouldShowBiometrics = spocConfig.getFlag("fingerprint");
            if (shouldShowBiometrics) {
                getViewOptional().showTransactionDetail();
            } else {
                getViewOptional().showCancel();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void showRetry() {
        // With a view attached this dismisses; without one it defers to onBindView, like the other
        // show methods below.
        if (getView() == null) {
            pendingShowRetry = true;
        } else {
            getViewOptional().dismiss();
        }
    }

    private void showBiometricPrompt() {
        if (getView() != null) {
            getViewOptional().showResult();
        } else {
            pendingShowBiometricPrompt = true;
        }
    }

    private void openNetworkErrorActivity() {
        if (getView() != null) {
            getViewOptional().showNetworkError();
        } else {
            pendingShowNetworkException = true;
        }
    }

    /**
     * Fallback for getOrElse when the client cannot be created; its null return becomes the
     * biometricSubscription value.
     */
    private Object onSpocManagerFailed(Object exception) {
        Timber.e("Failed to create SpocManager instance.");
        getViewOptional().showCancelDialog();
        return null;
    }

    private void rejectTransaction(final Context context) throws StorageException, MissingAccountException {
        // Shows the rejecting message before the account lookup, so a lookup failure still reaches
        // the caller's catch with the message set.
        showRejectStarted();

        final Account account = ManagerCache.getAccount(context);
        onlineTransaction.getCmTransaction().processWithCode(context, account,
                0, null, new StatusCallback() {
                    @Override
                    public void onError(SdkException error) {
                        Timber.d("onTransactionRejectFailure");
                        Timber.e(error);
                        resetPinCounter();
                        processErrorResponse(context, error);
                    }

                    @Override
                    public void onSuccess() {
                        Timber.d("onTransactionRejectSuccess");
                        resetPinCounter();
                        showPinReminder();
                    }
                });
    }

    private void showRejectStarted() {
        // Stored as well as shown so onBindView can restore the message after the view is rebound;
        // resetPinCounter sets it back to 0.
        pendingMessageRes = R.string.transaction_rejecting;
        getViewOptional().setProgress(pendingMessageRes);
    }

    private void resetPinCounter() {
        pendingMessageRes = 0;
        getViewOptional().showSummary();
    }

    private void showTransactionCancelled() {
        if (getView() != null) {
            getViewOptional().showSigning();
        } else {
            pendingCancelled = true;
        }
    }

    private void resetTransactionState() {
        resetFlags();
        getViewOptional().showPinEntry();
    }

    private void showPinReminder() {
        if (getView() != null) {
            getViewOptional().showSuccess2();
        } else {
            pendingShowPinReminder = true;
        }
    }

    private void showPinFailedState(boolean pending) {
        // Stored so onBindView can reapply it, though the replay passes false as the second
        // argument where this call passes true.
        pendingPinFailedFlag = true;
        pendingFingerprintFlag = pending;

        getViewOptional().setButtonsEnabled(pending, true);
    }

    private void resetFlags() {
        pendingFingerprintFlag = false;
        pendingPinFailedFlag = false;
    }

    private ConfigSnapshot getSpocConfig(Context context) {
        String domain = AppPreferences.getInstance(context).getTmpDomain();
        // Cached after the first successful lookup, so a later change of temporary domain does not
        // refresh it.
        if (spocConfig == null) {
            spocConfig = biometricSubscription.getConfig(domain);
        }
        if (spocConfig == null) {
            throw new RuntimeException("SpocConfig not found for domain: " + domain);
        }

        return spocConfig;
    }

    @Override
    public void handleCustomErrorCode(SdkException exception) {
        int errorCode = exception.getCode();

        // 101 and 102 both mark a failed PIN and differ only in the flag passed to
        // setButtonsEnabled. 207 and 208 open the biometric and PIN prompts, and every other code
        // shows the generic error.
        switch (errorCode) {
            case 101:
                showPinFailedState(false);
                break;
            case 102:
                showPinFailedState(true);
                break;
            case 207:
                showBiometricPrompt();
                break;
            case 208:
                showPinPrompt();
                break;
            default:
                showGenericError();
                break;
        }
    }

    private void showPinPrompt() {
        if (getView() != null) {
            getViewOptional().showConfirmation();
        } else {
            pendingShowPinPrompt = true;
        }
    }

    private void showGenericError() {
        if (getView() != null) {
            getViewOptional().showCancelDialog();
        } else {
            pendingShowError = true;
        }
    }

    /*
    -----------------------------------------------------------------------------------------------------\

    Transaction Signature

    -----------------------------------------------------------------------------------------------------/
    */

    private void showProgress() {
        loading = true;
        // Sets loading before touching the view so a rebind during the request shows progress
        // again.
        getViewOptional().resetPin();
        getViewOptional().showProgress();
    }

    private void hideProgressAndRefresh() {
        loading = false;
        getViewOptional().showFingerprint();
        getViewOptional().hideProgress();
    }

    /**
     * The online transaction goes first. With neither present nothing happens. Exceptions such as
     * a failed account lookup release the pin, go back, clear loading and show the generic error.
     */
    private void submitTransaction(final Context context, final AuthCallback authenticator) {
        try {
            final Account account = ManagerCache.getAccount(context);
            if (onlineTransaction != null) {
                approveOnlineTransaction(context, account, authenticator, onlineTransaction);
            } else if (offlineTransaction != null) {
                approveQrTransaction(context, account, authenticator, offlineTransaction);
            }
        } catch (Exception e) {
            Timber.e(e);
            releasePin();
            getViewOptional().goBack();
            hideProgressAndRefresh();
            showGenericError();
        }
    }

    private void submitWithoutSignature(Context context) {
        submitTransaction(context, new NoAuth());
    }

    private void approveOnlineTransaction(final Context context, final Account account,
                                          final AuthCallback authenticator, final OnlineTransaction onlineTransaction) {
        showProgress();
        onlineTransaction.getCmTransaction().processWithAuth(context, account, authenticator, new RequestCallback() {
            @Override
            public void onError(SdkException error) {
                Timber.d("onTransactionApproveFailure");
                Timber.e(error);
                releasePin();
                getViewOptional().goBack();
                hideProgressAndRefresh();
                processErrorResponse(context, error);
            }

            @Override
            public void onSuccess(JSONObject callbackUrlResult) {
                Timber.d("onTransactionApproveSuccess");

                AppPreferences preferences = AppPreferences.getInstance(context);
                // After success, PIN authentication resets SpocUtils state and certificate
                // authentication increments the PIN-reminder counter used by X_TRX. NoAuth does
                // neither.
                if (authenticator instanceof CmPinAuthentication) {
                    SpocUtils.resetState(context);
                } else if (authenticator instanceof CertificateProvider) {
                    preferences.incrementPinReminderCounter();
                }
                hideProgressAndRefresh();
                showRetry();
            }
        });
    }

    private void approveQrTransaction(final Context context, Account account, AuthCallback authenticator,
                                      QRTransaction qrTransaction) {
        showProgress();
        // The payload is passed as UTF-8 bytes and the QR expiry is wrapped in a Date. Errors show
        // only the generic error, unlike online approval, which goes through processErrorResponse.
        account.signTransaction(context,
                SdkUtils.stringToUtf8(qrTransaction.getPayload()),
                authenticator,
                new Date(qrTransaction.getExpiry()),
                new ReceiptCallback() {
                    @Override
                    public void onError(SdkException error) {
                        Timber.e(error);

                        hideProgressAndRefresh();
                        showGenericError();
                    }

                    @Override
                    public void onReceipt(OneTimePassword otp) {
                        hideProgressAndRefresh();
                        // The one-time password's value is shown as the screen title.
                        getViewOptional().showTitle(otp.getValue());
                    }
                });
    }

    /**
     * Marks that the authorization UI is due; onBindView consumes the flag.
     */
    public void setPendingPinFlag() {
        pinPreviouslySet = true;
    }
}
