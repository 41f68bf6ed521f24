package app.async;

import app.spoc.settings.ConfigException;

import android.os.AsyncTask;

/**
 * A safer generic {@link AsyncTask} extension.
 * <p>
 * The following contract applies to all implementations:
 * <ol>
 * <li>onFailure is called on error
 * <li>onSuccess is called on success
 * <li>onProgress is called to report progress
 * </ol>
 * <p>
 * Thus, whenever a computation is performed, we can be sure there will be
 * either a result or an error, but not both.
 * <p>
 * This also ensures that onFailure is always called on unchecked exceptions.
 *
 * @param <T> The type of success result
 */
@Deprecated
public abstract class SafeAsyncTask<T> extends AsyncTask<Void, Integer, Object> {

    /**
     * A computation which is normally performed in background.
     *
     * @return the success result
     */
    protected abstract T compute() throws Exception;

    /**
     * Either a T or a ConfigException is returned, never thrown. onPostExecute tells the two apart
     * with instanceof. Only Exception is caught, so Error subclasses still propagate.
     */
    @Override
    protected Object doInBackground(Void... voids) {
        try {
            return compute();
        } catch (Exception e) {
            // If it is an expected exception, the async task was designed to report
            // all its exceptions as instances of ConfigException.
            if (e instanceof ConfigException) {
                // ConfigException subclasses pass through unchanged. Anything else is wrapped as
                // InternalErrorException with the original as its cause.
                return e;
            } else {
                // If it is not an expected exception, convert it to one to
                // ensure later we only have two possible outcomes.
                return new ConfigException.InternalErrorException(null, e);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is forwarded, and an empty or null array is ignored.
        if (values != null && values.length > 0) {
            onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A null result from compute counts as success and reaches onSuccess as null. The
        // unchecked cast means a wrong type only fails inside onSuccess.
        if (result instanceof ConfigException) {
            onFailure((ConfigException) result);
        } else {
            onSuccess((T) result);
        }
    }

    /**
     * AsyncTask skips onPostExecute after cancel, so this routes cancellation through it. As a
     * result, onFailure still runs exactly once.
     */
    @Override
    protected void onCancelled(Object result) {
        // By default, report task cancellation as an internal error. This can be
        // overriden by subclasses.
        onPostExecute(new ConfigException.InternalErrorException("Async task was canceled.", null));
    }

    /**
     * Called to set task progress report to UI. The default implementation does nothing.
     * <p>
     * To use this, call {@link #publishProgress(Integer...)}.
     *
     * @param progress the working progress
     */
    protected void onProgress(int progress) {
    }

    /**
     * Called to report error to UI.
     *
     * @param error the reported error
     */
    protected abstract void onFailure(ConfigException error);

    /**
     * Called to report success (and potential result) to UI.
     *
     * @param result the result
     */
    protected abstract void onSuccess(T result);
}
