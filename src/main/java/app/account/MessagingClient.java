/*
 * Sends queue requests for one account type through a ListBridge built on first use. The bridge is
 * built from the type's definition, the key store holder and the codename. Errors from building or
 * calling the bridge go to the listener, with StorageException passed unchanged and others wrapped
 * in SdkException.
 */
package app.account;

import app.bridge.ListBridge;

import app.security2.SdkException;

import app.security.StorageException;

public class MessagingClient {

    private final AccountTypeConfig accountConfig;

    private final KeyStoreHolder keyStoreHolder;

    private final String codename;

    private ListBridge client;

    public MessagingClient(AccountTypeConfig accountConfig, KeyStoreHolder keyStoreHolder, String codename) throws StorageException {
        this.accountConfig = accountConfig;
        this.keyStoreHolder = keyStoreHolder;
        this.codename = codename;
    }

    private ListBridge getClient(String authToken) throws StorageException {
        // The first authToken fixes the client; later calls reuse it whatever token they pass.
        if (this.client == null) {
            this.client = new ListBridge(this.accountConfig.getDefinition(), this.keyStoreHolder, authToken, this.codename);
        }

        return this.client;
    }

    public void sendMessages(String[] queues, DataCallback listener) {
        try {
            // The type name is passed as the token.
            getClient(accountConfig.getTypeName()).fetchItems(queues, listener);
        } catch (StorageException storageException) {
            listener.onError(storageException);
        } catch (Exception exception) {
            listener.onError(SdkException.wrap(exception));
        }
    }
}
