package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.R;

/**
 * Asks before the account is deactivated on the server. Yes calls
 * {@link DialogCancelListener#onAccountSelected()} on the host.
 */
public class SelectionDialogFragment extends DialogFragment {

    private static final String TAG = "dialog_select_deactivation";
    private static final String ARG_POSITIVE_COLOR = "positive_color";
    private static final String ARG_NEGATIVE_COLOR = "negative_color";

    public static void show(FragmentManager fragmentManager, int positiveColor, int negativeColor) {
        SelectionDialogFragment dialog = new SelectionDialogFragment();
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
                .content(R.string.confirmAreYouSureDeactivate)
                .positiveText(R.string.contBackButton)
                .negativeText(R.string.cancelButton)
                .positiveColor(args.getInt(ARG_POSITIVE_COLOR))
                .negativeColor(args.getInt(ARG_NEGATIVE_COLOR))
                .onPositive((dialog, which) -> {
                    if (getActivity() instanceof DialogCancelListener) {
                        ((DialogCancelListener) getActivity()).onAccountSelected();
                    }
                })
                .build();
    }
}
