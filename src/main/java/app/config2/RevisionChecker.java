/*
 * Runs cache.updateConfigs on the thread pool through a SafeAsyncTask and reports the outcome to a
 * ConfigListener on the main thread. A Left result is rethrown, so SafeAsyncTask routes it to
 * onFailure and then to listener.onError. A Right status goes to onSuccess.
 */
package app.config2;

import android.os.AsyncTask;

import app.async.BaseTask;
import app.async.SafeAsyncTask;
import app.spoc.settings.ConfigException;
import app.spoc.settings.ConfigId;
import app.spoc.settings.ConfigListener;
import app.spoc.settings.RevisionStatus;

import Outcomes.Either;

/**
 * Runs the revision update check in an AsyncTask.
 */
@Deprecated
public class RevisionChecker extends BaseTask {
    private final ConfigCacheImpl cache;

    public RevisionChecker(ConfigCacheImpl cache) {
        this.cache = cache;
    }

    public void checkRevision(final String deviceId, final ConfigId[] configIds, final ConfigListener listener) {
        // THREAD_POOL_EXECUTOR lets checks run in parallel instead of queuing on AsyncTask's
        // serial default executor.
        new SafeAsyncTask<RevisionStatus>() {
            @Override
            protected RevisionStatus compute() throws ConfigException {
                Either<ConfigException, RevisionStatus> result = cache.updateConfigs(deviceId, configIds);
                if (result.isLeft()) {
                    throw (ConfigException) ((Either.Left) result).getValue();
                }
                return (RevisionStatus) ((Either.Right) result).getValue();
            }

            @Override
            protected void onSuccess(RevisionStatus status) {
                // NO_NEW_REVISION calls onStart; every other status calls onComplete.
                if (status == RevisionStatus.NO_NEW_REVISION) {
                    listener.onStart();
                } else {
                    listener.onComplete();
                }
            }

            @Override
            protected void onFailure(ConfigException error) {
                listener.onError(error);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
