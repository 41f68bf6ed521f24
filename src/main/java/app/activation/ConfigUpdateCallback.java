/*
 * Handles the result of certificate initialization. A failure stops progress and returns to the
 * activation step. A success initializes the CM SDK with the TLS context provider for the
 * account's domain, then asks the presenter to check the root status for that domain, with a
 * ConfigErrorCallback for the result.
 */
package app.activation;

import app.auth.SpocUtils;
import app.auth.TalsecInitializer;
import app.core.CmsdkCore;
import app.strings.TlsContextProvider;

import errors.UpdaterException;

import timber.log.Timber;

import java.util.HashMap;

class ConfigUpdateCallback implements TalsecInitializer.InitializeCallback {
    final CertDownloadCallback certCallback;
    final String[] parts;
    final String domain;

    @Override
    public void onFailure(UpdaterException updaterException) {
        Timber.e(updaterException);
        certCallback.presenter.stopProgress();
        certCallback.presenter.getViewOptional().showActivationStep();
    }

    @Override
    public void onSuccess(TlsContextProvider provider) {
        HashMap<String, TlsContextProvider> contextProviderMap = new HashMap<>();
        contextProviderMap.put(parts[1], provider);
        // The SDK gets a map with one entry, parts[1] to provider, and the presenter's shared
        // cmCallbacks.
        int exitState = CmsdkCore.init(certCallback.context, SpocUtils.createDefaultOptions(),
                certCallback.presenter.cmCallbacks, contextProviderMap);
        // Any non-zero result throws RuntimeException out of this callback, so progress is not
        // stopped and the root check never runs.
        if (exitState != 0) {
            throw new RuntimeException("Failed to init CM SDK, result = " + exitState);
        }
        // phoneNumber is null here, so in flow modes 3 and 4 a root warning falls through to the
        // activation step.
        certCallback.presenter.handleRootStatus(certCallback.context, domain, certCallback.account, null, new ConfigErrorCallback(this));
    }

    ConfigUpdateCallback(CertDownloadCallback certCallback, String[] parts, String domain) {
        this.certCallback = certCallback;
        this.parts = parts;
        this.domain = domain;
    }
}
