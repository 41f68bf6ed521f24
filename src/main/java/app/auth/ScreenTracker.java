package app.auth;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import timber.log.Timber;

/**
 * Logs a screen view as an analytics event named after the screen, with the same name under
 * screen_name. A null analytics object only logs an error and sends nothing.
 */
public class ScreenTracker {

  public static void logScreen(final FirebaseAnalytics firebaseAnalytics, String screenName) {
    if (firebaseAnalytics == null) {
      Timber.e("Passed Firebase analytics object is null. You have probably called this method before calling super.onCreate().");
      return;
    }
    Bundle params = new Bundle();
    params.putString("screen_name", screenName);
    firebaseAnalytics.logEvent(screenName, params);
  }
}
