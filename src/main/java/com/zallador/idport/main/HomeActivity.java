/*
 * Runs the main screen: a non-swipeable pager with three bottom tabs (requests, actions, account),
 * coloured from remote config, and the handling of incoming deep links. onCreate first checks that
 * the core library is initialised and that accounts exist, then builds the UI, requests a push
 * token when online and none is registered, and handles the launch intent. A link with an "id"
 * query parameter fetches that transaction, and an identify link with a session parameter starts
 * the online flow. Other links open an error screen. The view model calls back through the
 * PaymentView methods to show progress, dialogs and error screens. Fingerprint, device-name and
 * account callbacks are passed on to the account fragment at pager index 2.
 */
package com.zallador.idport.main;

import app.security.StorageException;

import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.auth.SpocUtils;

import app.base.ViewModelFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.R;
import com.zallador.idport.activation.WelcomeActivity;
import com.zallador.idport.base.ServerCallActivity;
import com.zallador.idport.error.NetworkErrorActivity;
import com.zallador.idport.error.TransactionFailureActivity;
import com.zallador.idport.fragments.DeviceNameDialogFragment;
import com.zallador.idport.fragments.FingerprintDialogFragment;
import com.zallador.idport.fragments.MainAccountFragment;
import com.zallador.idport.main.push.PushPermissionActivity;
import com.zallador.idport.transaction.TransactionDetailActivity;
import com.zallador.idport.transaction.models.OnlineTransaction;
import com.zallador.idport.utils.NoSwipePager;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import callback.PinCallback;

import java.net.URL;

import app.aqr.identify.IdentifyUrlKt;

import timber.log.Timber;

import app.onlineid.OnlineIdPresenter;

import app.ui3.PaymentView;

import dialogs.DialogCancelListener;

import app.ui2.MainPagerAdapter;

import app.spoc.settings.ConfigAssetReader;

import app.push.PushTokenManager;

import app.state.ServiceAvailability;

import app.core.CmsdkCore;

public class HomeActivity
        extends ServerCallActivity<PaymentView, OnlineIdPresenter>
        implements PaymentView, PinCallback, FingerprintDialogFragment.FingerprintDialogListener,
        DeviceNameDialogFragment.DeviceNameDialogListener, DialogInterface.OnCancelListener, DialogCancelListener {
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorRootView;
    @BindView(R.id.view_pager)
    NoSwipePager viewPager;
    @BindView(R.id.bottom_navigation)
    AHBottomNavigation bottomNavigation;
    /**
     * Created in setupBottomNavigation. The callbacks that look up the account fragment depend on
     * it.
     */
    private MainPagerAdapter pagerAdapter;
    private MaterialDialog progressDialog, infoDialog, confirmDialog;
    /**
     * The colour fields are filled by applyThemeColors and used later by applyNavColors and the
     * dialog builders. If theming fails, any that were not reached keep Java's default 0.
     */
    private int navBarBgColor;
    private int navInactiveColor;
    private int dialogIconColor;
    private int dialogTitleColor;
    private int positiveButtonColor;
    private int negativeButtonColor;
    private int dialogBgColor;

    public static Intent createStartIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // The value of withClearTaskFlags is not used here; the intent passed in is the one
        // returned.
        SpocUtils.withClearTaskFlags(intent);
        return intent;
    }

    /** The intent the launcher starts this screen with (a fresh task). */
    public static Intent getStartIntent(Context context) {
        return createStartIntent(context);
    }

    /**
     * Reads the activity's current intent, which onNewIntent replaces, and does nothing when it
     * has no data URI. Any exception on the way, including a link that java.net.URL cannot parse,
     * is logged and shown as the unexpected-transaction screen.
     */
    private void handleIncomingIntent() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            try {
                // An "id" parameter takes priority; the identify-link check runs only without it.
                String transactionId = getTransactionId(data);
                if (transactionId != null) {
                    Timber.d("transaction ID = %s", transactionId);
                    // The id is encoded by the view model before it is fetched.
                    openTransaction(getViewModel().encodeQueryValue(transactionId));
                } else {
                    URL url = new URL(data.toString());
                    if (isAqrUrl(url)) {
                        String sessionParam = IdentifyUrlKt.getSessionParam(url);
                        Timber.d("AQR SSID = %s", sessionParam);
                        // An identify link without a session parameter cannot start the flow, so
                        // it is treated as cancelled.
                        if (sessionParam == null) {
                            showCancelled();
                        } else {
                            getViewModel().startOnlineFlow(this, sessionParam);
                        }
                    } else {
                        showCancelled();
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
                showCancelled();
            }
        }
    }

    private boolean isAqrUrl(URL url) {
        // True only when parseIdentifyUrl gives a right, meaning successful, result.
        return IdentifyUrlKt.parseIdentifyUrl(url).isRight();
    }

    /**
     * Continue button of the update dialog: enables the setup flag, then clears the pending
     * result. The restart handler below clears it in the same way.
     */
    private void onPositiveClicked(MaterialDialog dialog, DialogAction which) {
        getViewModel().enableSetupFlag(context.getApplicationContext());
        getViewModel().clearResultPending();
    }

    private void onNegativeClicked(MaterialDialog dialog, DialogAction which) {
        getViewModel().restartSession(context.getApplicationContext());
        getViewModel().clearResultPending();
    }

    /**
     * Runs however the failure dialog is closed. It clears the resume flag, then checks service
     * availability again.
     */
    private void onInfoDismissed(DialogInterface dialog) {
        getViewModel().clearResumeRequired();
        getViewModel().checkAvailability(context.getApplicationContext());
    }

    private boolean onTabSelected(int position, boolean wasSelected) {
        // The current network status is passed to the adapter on every tap, including a tap on the
        // tab already open.
        pagerAdapter.setListener(getViewModel().getNetworkStatus());
        if (!wasSelected) {
            // The page changes only for a newly selected tab. Returning true lets the navigation
            // mark the tab as selected.
            viewPager.setCurrentItem(position);
        }
        return true;
    }

    private void onFcmTokenComplete(Task<String> task) {
        Timber.d("FCM onCompleteListener");
        // A failed task or a null token is logged and dropped, so no token is stored.
        if (!task.isSuccessful() || task.getResult() == null) {
            Timber.e("FCM getInstanceId failed");
            Timber.e(task.getException());
            return;
        }
        String newToken = task.getResult();
        PushTokenManager.INSTANCE.updatePushToken(context, newToken);
    }

    /**
     * Uses the background and inactive colours stored by applyThemeColors; only the accent colour
     * is passed in.
     */
    private void applyNavColors(int accentColor) {
        bottomNavigation.setDefaultBackgroundColor(navBarBgColor);
        bottomNavigation.setAccentColor(accentColor);
        bottomNavigation.setInactiveColor(navInactiveColor);
    }

    /**
     * Reads the dark or light colour set, paints the root background and status bar, and stores
     * the navigation and dialog colours in fields for later use. It returns the active tab title
     * colour for the navigation accent. If an exception stops it partway, the fields after that
     * point are not set.
     */
    private int applyThemeColors() throws StorageException {
        int mainActiveTitle;
        int mainBgColor;
        int mainStatusBarBg;
        ConfigAssetReader configAssetReader = getViewModel().getSpocManager(context.getApplicationContext());
        AppPreferences prefs = AppPreferences.getInstance(context.getApplicationContext());
        if (prefs.isAllowDarkMode()) {
            mainBgColor = configAssetReader.getColor("dark.awaiting.bg");
            mainStatusBarBg = configAssetReader.getColor("dark.main.statusbar.bg");
            mainActiveTitle = configAssetReader.getColor("dark.main.bottomnavbar.title.active");
            navInactiveColor = configAssetReader.getColor("dark.main.bottomnavbar.title.inactive");
            navBarBgColor = configAssetReader.getColor("dark.main.bottomnavbar.bg");
            dialogIconColor = configAssetReader.getColor("dark.dialog.illustration");
            dialogTitleColor = configAssetReader.getColor("dark.dialog.title");
            positiveButtonColor = configAssetReader.getColor("dark.dialog.button.positive");
            negativeButtonColor = configAssetReader.getColor("dark.dialog.button.negative");
            dialogBgColor = configAssetReader.getColor("dark.dialog.bg");
        } else {
            mainBgColor = configAssetReader.getColor("awaiting.bg");
            mainStatusBarBg = configAssetReader.getColor("main.statusbar.bg");
            mainActiveTitle = configAssetReader.getColor("main.bottomnavbar.title.active");
            navInactiveColor = configAssetReader.getColor("main.bottomnavbar.title.inactive");
            navBarBgColor = configAssetReader.getColor("main.bottomnavbar.bg");
            dialogIconColor = configAssetReader.getColor("dialog.illustration");
            dialogTitleColor = configAssetReader.getColor("dialog.title");
            positiveButtonColor = configAssetReader.getColor("dialog.button.positive");
            negativeButtonColor = configAssetReader.getColor("dialog.button.negative");
            dialogBgColor = configAssetReader.getColor("dialog.bg");
        }
        coordinatorRootView.setBackgroundColor(mainBgColor);
        SpocUtils.setStatusBarColor(this, mainStatusBarBg);
        return mainActiveTitle;
    }

    private void setupBottomNavigation(int accentColor) {
        // The order the tabs are added sets their positions 0, 1 and 2. The account callbacks look
        // up the fragment at index 2.
        AHBottomNavigationItem requestItem = new AHBottomNavigationItem(
                getString(R.string.bottom_nav_tab_requests),
                R.drawable.ic_document_search_24dp);
        AHBottomNavigationItem actionItem = new AHBottomNavigationItem(
                getString(R.string.bottom_nav_tab_actions),
                R.drawable.ic_user_check_24dp);
        AHBottomNavigationItem accountItem = new AHBottomNavigationItem(
                getString(R.string.bottom_nav_tab_account),
                R.drawable.ic_user_24dp);
        bottomNavigation.addItem(requestItem);
        bottomNavigation.addItem(actionItem);
        bottomNavigation.addItem(accountItem);
        bottomNavigation.setCurrentItem(0);
        applyNavColors(accentColor);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setBehaviorTranslationEnabled(true);

        // The adapter is built with the network status at this moment; onTabSelected passes a
        // newer status on later taps.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getViewModel().getNetworkStatus());
        viewPager.setAdapter(pagerAdapter);
    }

    private void initBottomNavigation() {
        // If reading colours fails, the error is only logged. The navigation and pager adapter
        // are still set up, keeping the navigation's current accent colour.
        int activeColor = bottomNavigation.getAccentColor();
        try {
            activeColor = applyThemeColors();
        } catch (Exception e) {
            Timber.e(e);
        }
        setupBottomNavigation(activeColor);
    }

    /**
     * Expects the custom layout to contain views with the ids buttons, image and txt_title. Must
     * be called after build and before show, so the dialog is coloured when it appears.
     */
    private void styleDialog(MaterialDialog dialog) {
        View version = dialog.getView();
        version.findViewById(R.id.buttons).setBackgroundColor(dialogBgColor);
        ((ImageView) version.findViewById(R.id.image)).setColorFilter(dialogIconColor);
        ((TextView) version.findViewById(R.id.txt_title)).setTextColor(dialogTitleColor);
    }

    /**
     * Helper method for opening transaction detail
     *
     * @param transactionId transaction id
     */
    private void openTransaction(String transactionId) {
        Timber.d("transaction ID = %s", transactionId);
        // A null id leads to the unexpected-transaction screen instead of a fetch.
        if (transactionId != null) {
            getViewModel().fetchTransaction(context.getApplicationContext(), transactionId);
        } else {
            showCancelled();
        }
    }

    @Override
    public void showNetworkError() {
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.bounceout);
    }

    /**
     * Method for showing progress dialog
     */
    @Override
    public void showProgress() {
        // Each call creates a new dialog and replaces the stored one. Since it cannot be
        // cancelled, only dismissProgress closes it.
        progressDialog = new MaterialDialog.Builder(context)
                .progress(true, 0)
                .cancelable(false)
                .content(R.string.dialog_progress_entry)
                .show();
    }

    /**
     * Method for showing the non-cancelable confirmation dialog with continue and restart actions
     */
    @Override
    public void showUpdateDialog() {
        // The user must pick continue or restart; both handlers clear the pending result
        // afterwards.
        confirmDialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_update, false)
                .positiveText(R.string.label_continue)
                .negativeText(R.string.label_restart)
                .positiveColor(positiveButtonColor)
                .negativeColor(negativeButtonColor)
                .cancelable(false)
                .onPositive((dialog, action) -> HomeActivity.this.onPositiveClicked(dialog, action))
                .onNegative((dialog, action) -> HomeActivity.this.onNegativeClicked(dialog, action))
                .build();
        styleDialog(confirmDialog);
        confirmDialog.show();
    }

    /**
     * Method for opening the push permission screen
     */
    @Override
    public void showPushPermission() {
        startActivity(PushPermissionActivity.createIntent(this));
        overridePendingTransition(R.anim.slide_in_right, R.anim.bounceout);
    }

    @Override
    public void onDeviceNameChanged() {
        // The instanceof check also covers a null result, so the call is skipped when the account
        // fragment is not available. The other forwarding callbacks below work the same way.
        ViewModelFragment fragment = pagerAdapter.getFragmentAt(2);
        if (fragment instanceof MainAccountFragment) {
            ((MainAccountFragment) fragment).onDeviceNameChanged();
        }
    }

    @Override
    public void onPinResult(ServiceAvailability netState) {
        Timber.d(netState.name());
        // The new status is only stored in the view model; the pager adapter receives it on the
        // next tab tap.
        getViewModel().setNetworkStatus(netState);
    }

    @Override
    public void onAccountRemoved() {
        ViewModelFragment fragment = pagerAdapter.getFragmentAt(2);
        if (fragment instanceof MainAccountFragment) {
            ((MainAccountFragment) fragment).onRefreshRequested();
        }
    }

    @Override
    public void showTransactionFailure() {
        startActivity(TransactionFailureActivity.createUnexpectedIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.bounceout);
    }

    @Override
    public void showTransaction(OnlineTransaction transaction) {
        startActivity(TransactionDetailActivity.createOnlineIntent(context, transaction));
        // This screen is closed after opening the detail. The transition is set after both calls.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.bounceout);
    }

    @Override
    public void showFailure() {
        // Has only a close button. Closing it in any way runs onInfoDismissed through the dismiss
        // listener.
        infoDialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_info, false)
                .positiveText(R.string.label_close)
                .positiveColor(positiveButtonColor)
                .dismissListener(dialog -> HomeActivity.this.onInfoDismissed(dialog))
                .build();
        styleDialog(infoDialog);
        infoDialog.show();
    }

    /**
     * Method for dismissing progress dialog.
     * Progress dialog can not be cancelled by the user.
     */
    @Override
    public void dismissProgress() {
        // Safe to call before any progress dialog exists or after it has closed.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected String getErrorCode() {
        // Fixed error code for this screen.
        return "M1";
    }

    /**
     * "Wrong status" error screen
     */
    @Override
    public void finishScreen() {
        startActivity(TransactionFailureActivity.createWrongStatusIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.bounceout);
    }

    @Override
    public void onFingerprintCancelled() {
        ViewModelFragment fragment = pagerAdapter.getFragmentAt(2);
        if (fragment instanceof MainAccountFragment) {
            ((MainAccountFragment) fragment).onFingerprintCancelled();
        }
    }

    @Override
    public void onAccountSelected() {
        ViewModelFragment fragment = pagerAdapter.getFragmentAt(2);
        if (fragment instanceof MainAccountFragment) {
            ((MainAccountFragment) fragment).onDeactivateRequested();
        }
    }

    /**
     * Forwards the cancel event to the account fragment
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ViewModelFragment fragment = pagerAdapter.getFragmentAt(2);
        if (fragment instanceof MainAccountFragment) {
            ((MainAccountFragment) fragment).onCancel(dialog);
        }
    }

    /**
     * "Expired transaction" error screen
     */
    @Override
    public void retry() {
        startActivity(TransactionFailureActivity.createExpiredIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.bounceout);
    }

    /**
     * "Unexpected transaction" error screen
     */
    @Override
    public void showCancelled() {
        startActivity(TransactionFailureActivity.createUnexpectedIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.bounceout);
    }

    /**
     * "Not found transaction" error screen
     */
    @Override
    public void dismissDialog() {
        startActivity(TransactionFailureActivity.createNotFoundIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.bounceout);
    }

    @Override
    public void onFingerprintSucceeded() {
        ViewModelFragment fragment = pagerAdapter.getFragmentAt(2);
        if (fragment instanceof MainAccountFragment) {
            ((MainAccountFragment) fragment).onFingerprintSucceeded();
        }
    }

    /**
     * Helper method for getting transaction id from given uri
     *
     * @param data uri
     * @return transaction id
     */
    private String getTransactionId(Uri data) {
        // Returns null when the URI has no "id" parameter, which sends handleIncomingIntent to the
        // identify-link check.
        return data.getQueryParameter("id");
    }

    /**
     * Context used by the view model
     *
     * @return activity context
     */
    @Override
    public Context getViewContext() {
        return context;
    }

    /**
     * Helper method for setup tab navigation listener
     */
    private void setupTabListener() {
        // The lambda is set after setupBottomNavigation, so pagerAdapter exists when a tab is
        // tapped.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> HomeActivity.this.onTabSelected(position, wasSelected));
    }

    /**
     * Helper method for requesting FCM token
     */
    private void requestFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> HomeActivity.this.onFcmTokenComplete(task));
    }

    /**
     * Whether neither the info dialog nor the confirmation dialog is showing
     *
     * @return true if no such dialog is visible
     */
    public Boolean canShowDialogs() {
        // True only when neither the info dialog nor the confirmation dialog exists and is
        // showing; the progress dialog is not checked.
        return (infoDialog == null || !infoDialog.isShowing())
                && (confirmDialog == null || !confirmDialog.isShowing());
    }


    /**
     * Static method for creating Intent which starts this activity
     *
     * @param context activity
     * @return intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    /**
     * Static method for creating Intent which starts this activity
     *
     * @param context activity
     * @return intent
     */
    public static Intent createFirstRunIntent(Context context) {
        Intent firstIntent = createIntent(context);
        // The intent comes from withClearTaskFlags and then carries a "first_run" extra set to
        // true.
        Intent result = SpocUtils.withClearTaskFlags(firstIntent);
        result.putExtra("first_run", true);
        return result;
    }

    /**
     * onCreate
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during start-up is only logged. The activity then stays open with whatever
        // had been set up.
        try {
            if (!CmsdkCore.isInitialized()) {
                // Without an initialised core the screen closes before any layout is set.
                finish();
            } else {
                // With no stored accounts the user is sent to the welcome screen in a cleared
                // task, and this screen closes.
                if (ManagerCache.getManager(context).loadAccounts().length == 0) {
                    startActivity(WelcomeActivity.createClearTaskIntent(context));
                    finish();
                } else {
                    setContentView(R.layout.activity_main);
                    // Views must be bound before initBottomNavigation, which writes to the
                    // navigation, pager and root view.
                    ButterKnife.bind(this, this);
                    initBottomNavigation();
                    setupTabListener();
                    setModelView(this);
                    // Push-token registration and user-property loading happen only with a network
                    // connection. Link handling below runs either way.
                    if (SpocUtils.isNetworkConnected(context)) {
                        //Request the push token if it is not registered yet
                        if (!AppPreferences.getInstance(context).isPushRegistered()) {
                            requestFcmToken();
                        }
                        getViewModel().loadUserProperties(context.getApplicationContext());
                    }
                    // Runs last, so the dialog colours and the view model link are ready when a
                    // link starts a flow or a dialog.
                    handleIncomingIntent();
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent in handleIncomingIntent reads it instead of the
        // one that started the activity.
        setIntent(intent);
        handleIncomingIntent();
    }
}
