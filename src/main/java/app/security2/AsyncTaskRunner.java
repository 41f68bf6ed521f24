/*
 * Hands a ResultAsyncTask to TaskExecutor inside a delegating wrapper and holds it in the task
 * field while it runs. Both callbacks clear that field before calling the caller's own callback,
 * and compute is passed straight through.
 */
package app.security2;

public abstract class AsyncTaskRunner extends LoggingComponent {

    private ResultAsyncTask task;

    protected <T> void execute(ResultAsyncTask<T> task) {
        this.task = task;
        final ResultAsyncTask<T> t = task;
        TaskExecutor.run(new ResultAsyncTask<T>() {
            @Override
            protected void onError(SdkException result) {
                AsyncTaskRunner.this.task = null;
                t.onError(result);
            }

            @Override
            protected void onSuccess(T result) {
                AsyncTaskRunner.this.task = null;
                t.onSuccess(result);
            }

            @Override
            protected T compute() throws Exception {
                return t.compute();
            }
        });
    }
}
