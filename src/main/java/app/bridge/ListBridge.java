/*
 * Wraps an InfoFlow, built from an account type definition, a key store holder, an endpoint URL
 * and a token. Its getSystemProperty lookup is exposed as a callback-based call through the
 * inherited execute.
 */
package app.bridge;

import app.security2.AsyncTaskRunner;
import app.security2.ResultAsyncTask;
import app.security2.SdkException;

import app.account.DataCallback;
import app.account.KeyStoreHolder;

import app.config.AccountTypeDefinition;
import app.security.StorageException;
import transaction.flow.InfoFlow;

import org.json.JSONObject;

public class ListBridge extends AsyncTaskRunner {

    private final InfoFlow service;

    /**
     * All four arguments go straight to the InfoFlow constructor, and the bridge keeps none of
     * them itself. The declared StorageException can only come from that call.
     */
    public ListBridge(AccountTypeDefinition account, KeyStoreHolder store, String endpointUrl, String token) throws StorageException {
        this.service = new InfoFlow(account, store, endpointUrl, token);
    }

    /**
     * Runs service.getSystemProperty with params as given. The JSONObject result goes to
     * callback.onSuccess.
     */
    public void fetchItems(final String[] params, final DataCallback callback) {

        execute(new ResultAsyncTask<JSONObject>() {
            @Override
            protected JSONObject compute() throws Exception {
                return service.getSystemProperty(params);
            }

            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected void onSuccess(JSONObject result) {
                callback.onSuccess(result);
            }
        });

    }
}
