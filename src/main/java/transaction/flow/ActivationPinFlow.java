/*
 * Runs PIN steps on top of a TransactionFlow through its device state session. runPinFlow resets
 * the flow and begins a "verifyPin" registration with a newly generated persistent key pair.
 * verifyPin decrypts the flow's data, stores the encrypted and password secrets, derives and sets
 * the AES key, clears the decrypted entry, and then completes authorization as "setPin" or
 * "authorize".
 */
package transaction.flow;

import api.response.ApiException2;

import auth.CmPinAuthentication;
import app.crypto.CryptoConfig;
import app.crypto.CryptoException;
import app.otp.DecryptedData;
import app.secure.KeyUnwrapper;
import app.security.StorageException;
import app.security3.CredentialStore;

import android.content.Context;

import java.security.KeyPair;

import javax.crypto.SecretKey;

public class ActivationPinFlow
{
    private final Context context;
    private final TransactionFlow flow;

    public ActivationPinFlow(Context context, TransactionFlow flow)
    {
        this.context = context;
        this.flow = flow;
    }

    private void verifyPinStep(CmPinAuthentication cmPinAuth) throws StorageException, ApiException2, CryptoException
    {
        CryptoConfig params = flow.getDeviceState().getCryptoParams();
        flow.completeAuthorization(cmPinAuth, pinPurpose(params));
    }

    private void storePinKey(CmPinAuthentication cmPinAuth, DecryptedData entry) throws CryptoException, StorageException
    {
        CredentialStore.KeystoreOperations storage = flow.getDeviceState();
        storage.storeEncryptedSecret(entry.getEncryptedSecret());
        // The password secret is stored with the session's own salt, whereas activation passes the
        // server nonce.
        storage.storePasswordSecret(entry.getPasswordSecret(), cmPinAuth, storage.getSalt());
        KeyUnwrapper unwrapper = new KeyUnwrapper(storage.getCryptoParams());
        SecretKey aesKey =
                unwrapper.deriveAesKey(entry.getPasswordSecret(), entry.getEncryptedSecret(), true);
        storage.setSecretKey(aesKey);
    }

    private void runVerifyPin(CmPinAuthentication cmPinAuth) throws StorageException, ApiException2, CryptoException
    {
        flow.reset();
        flow.beginRegistration(cmPinAuth, "verifyPin", getKeyPair(), null);
    }

    private void loadAndStorePin(CmPinAuthentication cmPinAuth) throws CryptoException, StorageException
    {
        DecryptedData result = flow.decrypt();
        storePinKey(cmPinAuth, result);
        // Cleared after the secrets and the derived key are stored.
        result.clear();
    }

    public void verifyPin(CmPinAuthentication cmPinAuth) throws StorageException, ApiException2, CryptoException
    {
        loadAndStorePin(cmPinAuth);
        verifyPinStep(cmPinAuth);
    }

    public void runPinFlow(CmPinAuthentication cmPinAuth) throws ApiException2, StorageException, CryptoException
    {
        runVerifyPin(cmPinAuth);
    }

    private String pinPurpose(CryptoConfig cryptoParams)
    {
        // For example, crypto params that require a PIN give "setPin"; all others give
        // "authorize".
        return cryptoParams.isPinRequired() ? "setPin" : "authorize";
    }

    private KeyPair getKeyPair() throws CryptoException, StorageException
    {
        // Each call generates a new persistent key pair instead of reading the existing one.
        return flow.getDeviceState().generatePersistentKeyPair(context);
    }

}
