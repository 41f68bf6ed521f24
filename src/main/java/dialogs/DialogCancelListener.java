package dialogs;

/**
 * Answers of the account tab's deactivation dialogs (ConfirmDialogFragment,
 * SelectionDialogFragment). The dialogs tell their host activity, which hands the answer on to the
 * account tab (onAccountRemoved / onAccountSelected); a fragment host takes it directly
 * (onRefreshRequested / onDeactivateRequested).
 */
public interface DialogCancelListener {

    /** Deactivation on the server failed and the user chose to remove the account from this device. */
    default void onAccountRemoved() {
        onRefreshRequested();
    }

    /** The user chose to deactivate the account on the server. */
    default void onAccountSelected() {
        onDeactivateRequested();
    }

    /** Removes the account from this device only. */
    default void onRefreshRequested() {
    }

    /** Asks the server to deactivate the account. */
    default void onDeactivateRequested() {
    }
}
