package transaction.ui;

import app.view2.BaseView;

/**
 * Display callbacks for a transaction list, covering empty, offline, error, retry and cancelled
 * states.
 */
public interface TransactionView extends BaseView
{
    void showConfirmDialog();

    void showFingerprintDisabled();

    void showWelcomeScreen();

    /** Asks before the account is deactivated on the server. */
    void showSelectionDialog();

    default void refreshList() {
        showSelectionDialog();
    }

    /** Lets the user rename the device, starting from its current name. */
    void showDeviceNameDialog(String deviceName);

    default void showError(String deviceName) {
        showDeviceNameDialog(deviceName);
    }

    void showCancelled();

    void showFingerprintEnrollmentFailed();

    /** Asks for the PIN that switches fingerprint sign-in on. */
    void showFingerprintDialog();

    default void showTransactions() {
        showFingerprintDialog();
    }

    void showRetry();

    void showOffline();

    void clearList();
}
