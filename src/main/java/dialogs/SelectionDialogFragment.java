/*
 * A deactivation dialog whose text, positive label and button colors travel in its arguments, so a
 * recreated fragment builds the same dialog. Both show methods fill the arguments and show the
 * fragment under a tag. onCreateDialog reads the arguments back, and the positive button calls
 * onYes on the host activity. A subclass changes the answer by overriding onYes and passes its own
 * text and tag through the shared static show.
 */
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
 * {@link DialogCancelListener#onAccountSelected()} on the host. ConfirmDialogFragment is the same
 * dialog with its own text and answer.
 */
public class SelectionDialogFragment extends DialogFragment {

    private static final String TAG = "dialog_select_deactivation";
    private static final String ARG_POSITIVE_COLOR = "positive_color";
    private static final String ARG_NEGATIVE_COLOR = "negative_color";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_POSITIVE_TEXT = "positive_text";

    public static void show(FragmentManager fragmentManager, int positiveColor, int negativeColor) {
        show(new SelectionDialogFragment(), TAG, R.string.confirmAreYouSureDeactivate, R.string.contBackButton,
                fragmentManager, positiveColor, negativeColor);
    }

    /**
     * Package-private, so only dialogs of this package, such as ConfirmDialogFragment, reuse it.
     * content and positiveText are string resource ids.
     */
    static void show(SelectionDialogFragment dialog, String tag, int content, int positiveText,
                     FragmentManager fragmentManager, int positiveColor, int negativeColor) {
        Bundle args = new Bundle();
        args.putInt(ARG_CONTENT, content);
        args.putInt(ARG_POSITIVE_TEXT, positiveText);
        args.putInt(ARG_POSITIVE_COLOR, positiveColor);
        args.putInt(ARG_NEGATIVE_COLOR, negativeColor);
        dialog.setArguments(args);
        dialog.show(fragmentManager, tag);
    }

    /**
     * ConfirmDialogFragment overrides this to send onAccountRemoved instead.
     */
    void onYes(DialogCancelListener listener) {
        listener.onAccountSelected();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new MaterialDialog.Builder(requireContext())
                .title(R.string.deactivate)
                .content(args.getInt(ARG_CONTENT))
                .positiveText(args.getInt(ARG_POSITIVE_TEXT))
                .negativeText(R.string.cancelButton)
                .positiveColor(args.getInt(ARG_POSITIVE_COLOR))
                .negativeColor(args.getInt(ARG_NEGATIVE_COLOR))
                .onPositive((dialog, which) -> {
                    // The answer goes to the host activity only when it implements
                    // DialogCancelListener; otherwise Yes reports nothing.
                    if (getActivity() instanceof DialogCancelListener) {
                        onYes((DialogCancelListener) getActivity());
                    }
                })
                .build();
    }
}
