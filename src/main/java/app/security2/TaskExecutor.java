package app.security2;

import android.os.AsyncTask;

import app.core.CmsdkCore;

/**
 * Starts SDK tasks. They run one after another on the serial executor unless the secure store
 * allows parallel tasks (SettingsStorage.isParallelTasks); before init they run serially.
 */
public final class TaskExecutor {

    private TaskExecutor() {
    }

    public static <T> void run(ResultAsyncTask<T> task) {
        if (CmsdkCore.isInitialized() && CmsdkCore.getSecureStore().isParallelTasks()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
