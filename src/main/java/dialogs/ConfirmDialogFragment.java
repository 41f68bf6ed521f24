package dialogs;

import androidx.fragment.app.FragmentManager;

import com.zallador.idport.R;

/**
 * Shown when deactivation on the server failed: offers to remove the account from this device
 * anyway. Yes calls {@link DialogCancelListener#onAccountRemoved()} on the host.
 */
public class ConfirmDialogFragment extends SelectionDialogFragment {

    private static final String TAG = "dialog_confirm_deactivation";

    public static void show(FragmentManager fragmentManager, int positiveColor, int negativeColor) {
        show(new ConfirmDialogFragment(), TAG, R.string.dialog_deactivate_failed_text, R.string.dialog_deactivate_locally,
                fragmentManager, positiveColor, negativeColor);
    }

    @Override
    void onYes(DialogCancelListener listener) {
        listener.onAccountRemoved();
    }
}
