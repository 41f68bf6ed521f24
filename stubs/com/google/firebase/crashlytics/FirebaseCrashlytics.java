// Stand-in for com.google.firebase:firebase-crashlytics (not served here): keeps what it is given in
// this process (and in the log); nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recorded = Collections.synchronizedList(new ArrayList<>());

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(@NonNull Throwable throwable) {
        recorded.add(throwable);
        Log.w(TAG, "recordException", throwable);
    }

    public void log(@NonNull String message) {
        Log.i(TAG, message);
    }

    /** The exceptions recorded so far in this process. */
    @NonNull
    public List<Throwable> getRecordedExceptions() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }
}
