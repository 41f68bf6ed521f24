package app.security2;

import android.os.AsyncTask;

/**
 *  Executes asynchronous task.
 *  On success it executes {@link #onSuccess(Object)} method, on error (exception) it executes {@link #onError(SdkException)} method.
 */
public abstract class ResultAsyncTask<T>
        extends AsyncTask<Void, Integer, Object> {

    @Override
    protected Object doInBackground(Void ... aVoid) {
        try {
            return compute();
        }
        catch(Exception e) {
            // Exceptions become the result instead of propagating. An SdkException is passed
            // through as is; anything else is wrapped with code -4443.
            if(e instanceof SdkException) {
                return e;
            }
            return new SdkException(-4443,
                    "Ups! Something went wrong in SDK. Contact authors of library, describe the problem & politely ask them to resolve the issue.",
                    e);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first progress value is forwarded.
        if (values != null && values.length > 0) {
            onProgress(values[0]);
        }
    }

    /**
     * @return this task's result, or an exception. No input parameters are needed, as they are to be stored inside the
     * inner class -{@link ResultAsyncTask}-'s members themselves.
     * @throws Exception Any exception can be thrown.
     */
    protected abstract T compute() throws Exception;

    /**
     * @param result in case of an error result is {@link SdkException}, otherwise will be the object.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // A compute() result that is itself an SdkException is routed to onError too.
        if (result instanceof SdkException) {
            onError((SdkException) result);
        } else {
            onSuccess((T) result);
        }
    }

    protected abstract void onSuccess(T result);

    protected abstract void onError(SdkException result);


    protected void onProgress(int progress) {}

    @Override
    protected void onCancelled(Object o) {
        // Cancellation is reported through onError with code -4441, not onSuccess.
        onPostExecute(new SdkException(-4441, "Async task was canceled."));
    }

}
