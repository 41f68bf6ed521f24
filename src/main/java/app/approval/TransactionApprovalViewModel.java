package app.approval;

import android.content.Context;

import org.json.JSONObject;

import app.account.Account;
import app.account.RequestCallback;
import app.approval.ui.TransactionProgressView;
import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.security2.SdkException;
import auth.AuthCallback;

import com.zallador.idport.base.viewmodel.ErrorHandlingViewModel;
import com.zallador.idport.transaction.models.OnlineTransaction;

import timber.log.Timber;

/**
 * View model of the NFC card screen. In activation mode the id of the card read is stored as the
 * account's card; in transaction mode a card read must be that stored card, and the transaction
 * is then approved with the authentication the detail screen handed over.
 */
public class TransactionApprovalViewModel extends ErrorHandlingViewModel<TransactionProgressView> {

    /** Stores the id of the card read as the one linked to this account. */
    public void saveTagId(Context context, String tagId) {
        AppPreferences.getInstance(context).setNfcChipId(tagId);
    }

    /**
     * A card read while a transaction waits: the linked card lets the approval go on (through the
     * view's showLoading); any other card is refused.
     */
    public void handleTagScan(Context context, String tagId) {
        String linkedId = AppPreferences.getInstance(context).getNfcChipId();
        if (tagId != null && !linkedId.isEmpty() && linkedId.equalsIgnoreCase(tagId)) {
            getViewOptional().showLoading();
        } else {
            Timber.w("NFC card does not match the linked card");
            getViewOptional().onRetry2();
        }
    }

    /**
     * Approves the transaction. Success closes the screen with RESULT_OK; a server error code goes
     * back to the detail screen as the result code.
     */
    public void approveTransaction(final Context context, AuthCallback authentication, OnlineTransaction transaction) {
        startProgress();
        try {
            Account account = ManagerCache.getAccount(context);
            transaction.getCmTransaction().processWithAuth(context, account, authentication, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject appData) {
                    stopProgress();
                    getViewOptional().dismiss();
                }

                @Override
                public void onError(SdkException error) {
                    Timber.e(error);
                    stopProgress();
                    processErrorResponse(context, error);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            stopProgress();
            getViewOptional().onRetry2();
        }
    }

    @Override
    public void handleCustomErrorCode(SdkException exception) {
        getViewOptional().showMessage(exception.getCode());
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }
}
