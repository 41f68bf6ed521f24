package app.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.textcodec.TextDecoder;

import java.util.List;

/**
 * A concrete implementation of {@link ReportListener} that reacts to a status
 * code by broadcasting a reference and/or exiting the application.
 *
 * It uses a {@link LocalBroadcastManager} to notify other parts of the app.
 */
public class AppExitHandler implements ReportListener {

    public final Context context;

    public final LocalBroadcastManager broadcastManager;

    public final Config.NumericSettings numericSettings;

    public static final String EXIT_ACTION = TextDecoder.decode("0DD289DA7683F99C3DC876");

    public static final String EXTRA_REASON = TextDecoder.xorDecode(TextDecoder.hexToBytes("10DD83C66C84E78132"));

    /**
     * Creates a new {@code AppExitHandler}.
     *
     * @param context the context
     * @param numericSettings the numeric settings returned by {@link #getSettings()}
     */
    public AppExitHandler(Context context, Config.NumericSettings numericSettings) {
        this.context = context;
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        this.numericSettings = numericSettings;
    }

    /**
     * Handles a status code.
     *
     * @param type the status code; null or unknown codes exit the application
     * @param ref the value put into the broadcast
     */
    @Override
    public void onStatus(Integer type, String ref) {
        // A null status counts as unknown and exits the app at once.
        if (type == null) {
            TextDecoder.decode("0DFBB7EC52B4F4B012ED4D04DBE2");
            TextDecoder.xorDecode(TextDecoder.hexToBytes("0CFDA1EC55A9C8B017AE4B08D5EF4C64517D6C"));
            exitApp();
            return;
        }

        // 0 does nothing, 1 broadcasts, and 2 broadcasts and exits 7 seconds later. 3 and every
        // other code exit at once.
        switch (type) {
            case 0:
                break;
            case 3:
                exitApp();
                break;
            case 1:
                sendBroadcast(ref);
                break;
            case 2:
                sendBroadcast(ref);
                scheduleExit();
                break;
            default:
                TextDecoder.decode("0DFBB7EC52B4F4B012ED4D04DBE2");
                TextDecoder.xorDecode(TextDecoder.hexToBytes("0CFDAEE75CB7C8F501EB580EC0E557631E673B9BF95B"));
                exitApp();
                break;
        }
    }

    @Override
    public Config.NumericSettings getSettings() {
        return numericSettings;
    }

    /**
     * Immediately terminates the application and its associated process.
     */
    public final void exitApp() {
        // With an Activity context, finishAffinity closes the task's activities before
        // System.exit. Otherwise the app's tasks are removed and the process is killed.
        if (context instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity) context;
            activity.finishAffinity();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(TextDecoder.decode("38F0B1E045A9D2AC"));
            if (am != null) {
                List<ActivityManager.AppTask> tasks = am.getAppTasks();
                for (ActivityManager.AppTask task : tasks) {
                    task.finishAndRemoveTask();
                }
            }
            Process.killProcess(Process.myPid());
        }
        System.exit(0);
    }

    public final void scheduleExit() {
        // The exit runs on the main looper 7000 ms after the broadcast. The Handler is not kept,
        // so the exit cannot be cancelled.
        new Handler(Looper.getMainLooper()).postDelayed(this::exitApp, 7000);
    }

    /**
     * Sends a local broadcast carrying the given reference.
     */
    public final void sendBroadcast(String ref) {
        // Built from the same expressions as EXIT_ACTION and EXTRA_REASON, so receivers can match
        // on those constants.
        Intent intent = new Intent(TextDecoder.decode("0DD289DA7683F99C3DC876"));
        intent.putExtra(TextDecoder.xorDecode(TextDecoder.hexToBytes("10DD83C66C84E78132")), ref);
        // Only receivers registered with this process's LocalBroadcastManager get the intent.
        broadcastManager.sendBroadcast(intent);
    }
}
