package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.R;

/**
 * Shown when deactivation on the server failed: offers to remove the account from this device
 * anyway. Yes calls {@link DialogCancelListener#onAccountRemoved()} on the host.
 */
public class ConfirmDialogFragment extends DialogFragment {

    private static final String TAG = "dialog_confirm_deactivation";
    private static final String ARG_POSITIVE_COLOR = "positive_color";
    private static final String ARG_NEGATIVE_COLOR = "negative_color";

    public static void show(FragmentManager fragmentManager, int positiveColor, int negativeColor) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITIVE_COLOR, positiveColor);
        args.putInt(ARG_NEGATIVE_COLOR, negativeColor);
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new MaterialDialog.Builder(requireContext())
                .title(R.string.deactivate)
                .content(R.string.dialog_deactivate_failed_text)
                .positiveText(R.string.dialog_deactivate_locally)
                .negativeText(R.string.cancelButton)
                .positiveColor(args.getInt(ARG_POSITIVE_COLOR))
                .negativeColor(args.getInt(ARG_NEGATIVE_COLOR))
                .onPositive((dialog, which) -> {
                    if (getActivity() instanceof DialogCancelListener) {
                        ((DialogCancelListener) getActivity()).onAccountRemoved();
                    }
                })
                .build();
    }
}
