/*
 * Builds a ResponseBuilder from a Context and Account and exposes its createResponse as a
 * callback-based call run through the inherited execute. The OneTimePassword goes to
 * ReceiptCallback.onReceipt, or the SdkException goes to onError.
 */
package app.bridge;

import app.security2.AsyncTaskRunner;
import app.security2.ResultAsyncTask;
import app.security2.SdkException;

import android.content.Context;

import app.account.Account;
import app.account.ReceiptCallback;

import app.otp.OneTimePassword;
import auth.AuthCallback;
import transaction.flow.ResponseBuilder;

public class CryptoBridge extends AsyncTaskRunner {

    private ResponseBuilder service;

    public CryptoBridge(Context context, Account account) throws app.security.StorageException {
        this.service = new ResponseBuilder(context, account);
    }

    /**
     * val, auth and lon go to createResponse unchanged. auth is an auth.AuthCallback, a different
     * type from the app.account callback that receives the result.
     */
    public void decryptBlock(final byte[] val, final AuthCallback auth, final long lon, final ReceiptCallback callback) {
        execute(new ResultAsyncTask<OneTimePassword>() {
            @Override
            protected OneTimePassword compute() throws Exception {
                return service.createResponse(val, auth, lon);
            }

            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected void onSuccess(OneTimePassword result) {
                callback.onReceipt(result);
            }
        });
    }
}
