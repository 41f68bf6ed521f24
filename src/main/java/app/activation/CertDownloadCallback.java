/*
 * Continues activation after SpocUtils.sendMessage reports on the account's configuration. On
 * start or completion it stores the account's domain and starts certificate initialization with a
 * ConfigUpdateCallback. On error it stops progress and passes the error to the presenter.
 * ConfigUpdateCallback and ConfigErrorCallback later read the presenter, account and context
 * through this object.
 */
package app.activation;

import app.auth.AppPreferences;
import app.auth.TalsecInitializer;
import app.spoc.settings.ConfigException;
import app.spoc.settings.ConfigListener;

import android.content.Context;

import timber.log.Timber;

class CertDownloadCallback implements ConfigListener {
    final SecurityCheckPresenter presenter;
    final String account;
    final Context context;

    @Override
    public void onStart() {
        Timber.d("onNoNewRevision");
        // A start is treated like completion, so both paths go on to the domain step.
        onComplete();
    }

    @Override
    public void onError(ConfigException e) {
        Timber.e(e);
        presenter.stopProgress();
        presenter.processErrorResponse(context, e);
    }

    @Override
    public void onComplete() {
        Timber.d("onDownloadSuccess");
        // For "name@host" the parts are ["name", "host"]. An account without "@" makes parts[1]
        // throw ArrayIndexOutOfBoundsException before the try, so progress is not stopped.
        final String[] parts = account.split("@");
        String domain = parts[1];
        //store the account's domain
        AppPreferences.getInstance(context).setTmpDomain(domain);
        try {
            new TalsecInitializer().initializeTalsecCertificates2(context, "case", parts[1], new ConfigUpdateCallback(this, parts, domain));
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("Talsec Certificates update failed!");
            presenter.stopProgress();
            presenter.getViewOptional().showActivationStep();
        }
    }

    CertDownloadCallback(SecurityCheckPresenter securityCheckPresenter, String account, Context context) {
        this.presenter = securityCheckPresenter;
        this.account = account;
        this.context = context;
    }
}
