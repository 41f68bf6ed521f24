package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.security.MapConfig;
import app.security.threat.ThreatItem;
import app.security2.SdkException;
import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigException;
import app.spoc.settings.ConfigFetcher;
import app.spoc.settings.ConfigListener;
import app.spoc.settings.ConfigSnapshot;
import callback.SecureInputCallback;
import Outcomes.Either;
import timber.log.Timber;

/**
 * Static helpers shared by the screens: theming, intents, network state, haptics, PIN rules and
 * the SPOC config download. No instances.
 */
public class SpocUtils {

  /**
   * Version of the domain config asked from the SPOC server.
   */
  private static final int CONFIG_VERSION = 1;

  /**
   * Dates in QR codes are six digits, year first.
   */
  private static final String DATE_FORMAT = "yyMMdd";

  /**
   * Key of the logo image in a domain config.
   */
  private static final String LOGO_KEY = "ui_activation.logo";

  private static final long TAP_VIBRATION_MS = 30;
  private static final long[] ERROR_VIBRATION_PATTERN = {0, 100, 80, 100};

  private SpocUtils() {
  }

  /**
   * Adds the flags that start the target as the only activity of a new task. Returns the same
   * intent, so callers may chain it.
   */
  public static Intent withClearTaskFlags(Intent intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return intent;
  }

  public static void setStatusBarColor(Activity activity, int color) {
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    activity.getWindow().setStatusBarColor(color);
  }

  /**
   * Tints the up (back) arrow of the support action bar. Does nothing without one.
   */
  public static void setActionBarIconTint(Activity activity, int color) {
    if (!(activity instanceof AppCompatActivity)) {
      return;
    }
    ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
    if (actionBar == null) {
      return;
    }
    Drawable arrow = ContextCompat.getDrawable(activity, androidx.appcompat.R.drawable.abc_ic_ab_back_material);
    if (arrow == null) {
      return;
    }
    arrow = DrawableCompat.wrap(arrow.mutate());
    DrawableCompat.setTint(arrow, color);
    actionBar.setHomeAsUpIndicator(arrow);
  }

  /**
   * Colors every TextView the switcher holds, the shown one and the next one.
   */
  public static void setSwitcherTextColor(TextSwitcher switcher, int color) {
    for (int i = 0; i < switcher.getChildCount(); i++) {
      View child = switcher.getChildAt(i);
      if (child instanceof TextView) {
        ((TextView) child).setTextColor(color);
      }
    }
  }

  public static void setHintTextColor(TextInputLayout layout, int color) {
    ColorStateList colors = ColorStateList.valueOf(color);
    layout.setDefaultHintTextColor(colors);
    layout.setHintTextColor(colors);
  }

  /**
   * Background that shows the color while pressed and is transparent otherwise.
   */
  public static Drawable createPressedDrawable(int pressedColor) {
    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
    drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
    return drawable;
  }

  /**
   * Shows the logo of the given SPOC id, read from that id's stored config. A backgroundColor of
   * -1 leaves the background as it is. Without a stored logo the view keeps its image.
   */
  public static void loadLogo(Context context, String spocId, ImageView view, int backgroundColor) {
    if (backgroundColor != -1) {
      view.setBackgroundColor(backgroundColor);
    }
    if (spocId == null || spocId.isEmpty()) {
      return;
    }
    try {
      Either<ConfigException, ConfigClient> created = ConfigClient.create(context);
      if (created.isLeft()) {
        Timber.e((ConfigException) ((Either.Left) created).getValue());
        return;
      }
      ConfigClient client = (ConfigClient) ((Either.Right) created).getValue();
      ConfigSnapshot snapshot = client.getConfig(spocId);
      if (snapshot == null) {
        Timber.w("SpocConfig not found for domain: %s", spocId);
        return;
      }
      ConfigAssetReader reader = ConfigAssetReaderFactory.INSTANCE.createReader(snapshot);
      Bitmap logo = reader.getBitmap(LOGO_KEY);
      if (logo != null) {
        view.setImageBitmap(logo);
      }
    } catch (Exception e) {
      Timber.e(e);
    }
  }

  public static void hideKeyboard(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm == null) {
      return;
    }
    View view = activity.getCurrentFocus();
    if (view == null) {
      view = activity.getWindow().getDecorView();
    }
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Short vibration for a key press, only when haptic response is allowed.
   */
  public static void vibrateOnTap(Context context) {
    Vibrator vibrator = getVibrator(context);
    if (vibrator != null) {
      vibrator.vibrate(TAP_VIBRATION_MS);
    }
  }

  /**
   * Double vibration for a wrong input, only when haptic response is allowed.
   */
  public static void vibrateError(Context context) {
    Vibrator vibrator = getVibrator(context);
    if (vibrator != null) {
      vibrator.vibrate(ERROR_VIBRATION_PATTERN, -1);
    }
  }

  private static Vibrator getVibrator(Context context) {
    if (!AppPreferences.getInstance(context).isAllowHapticResponse()) {
      return null;
    }
    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    if (vibrator == null || !vibrator.hasVibrator()) {
      return null;
    }
    return vibrator;
  }

  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return false;
    }
    NetworkInfo info = cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /**
   * Parses a six-digit yyMMdd date. An unparsable text throws IllegalArgumentException.
   */
  public static Date parseDate(String value) {
    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    format.setLenient(false);
    try {
      return format.parse(value);
    } catch (ParseException e) {
      throw new IllegalArgumentException("Invalid date: " + value, e);
    }
  }

  /**
   * SDK options with both the mock server and fingerprint-for-short-flags off.
   */
  public static MapConfig createDefaultOptions() {
    return new MapConfig.Builder()
        .setMockServer(false)
        .setFingerprintForShortFlags(false)
        .build();
  }

  /**
   * Downloads the config of the SPOC id (the domain part of nickname when spocId is null or
   * empty). The listener hears onStart when there is no new revision, onComplete when a new one
   * was downloaded and onError otherwise; it is never thrown at.
   */
  public static void sendMessage(Context context, String nickname, String spocId, ConfigListener listener) {
    String domain = spocId;
    if (domain == null || domain.isEmpty()) {
      String[] parts = nickname.split("@");
      if (parts.length < 2) {
        listener.onError(new ConfigException.InvalidRequestException("No domain in nickname", null));
        return;
      }
      domain = parts[1];
    }
    Either<ConfigException, ConfigFetcher> created;
    try {
      created = ConfigFetcher.Companion.create(context);
    } catch (Exception e) {
      listener.onError(new ConfigException.InternalErrorException(null, e));
      return;
    }
    if (created.isLeft()) {
      listener.onError((ConfigException) ((Either.Left) created).getValue());
      return;
    }
    ConfigFetcher fetcher = (ConfigFetcher) ((Either.Right) created).getValue();
    fetcher.fetchConfigForDomain(nickname, domain, CONFIG_VERSION, listener);
  }

  /**
   * Follows the device root check: NO_ROOT when the root check found nothing, ROOT_WARNING
   * otherwise, so the user is warned before going on.
   */
  public static RootStatus getRootStatus(Context context, String domain) {
    if (ThreatItem.Root.INSTANCE.isSecure()) {
      return RootStatus.NO_ROOT;
    }
    Timber.w("Device root detected, domain: %s", domain);
    return RootStatus.ROOT_WARNING;
  }

  /**
   * Makes sure the config of the temporary domain is stored, downloading it when it is not.
   * onDismiss: it is, go on; onReset: the server has none; onSubmit: the config client could not
   * be created or the download failed.
   */
  public static void fetchProperty(Context context, SecureInputCallback callback) {
    String domain = AppPreferences.getInstance(context).getTmpDomain();
    Either<ConfigException, ConfigClient> created = ConfigClient.create(context);
    if (created.isLeft()) {
      ConfigException error = (ConfigException) ((Either.Left) created).getValue();
      callback.onSubmit(new SdkException(-1, "Failed to create SpocManager instance.", error));
      return;
    }
    ConfigClient client = (ConfigClient) ((Either.Right) created).getValue();
    if (client.getConfig(domain) != null) {
      callback.onDismiss();
      return;
    }
    // Not stored yet: the domain's config is downloaded first.
    sendMessage(context, "", domain, new ConfigListener() {
      @Override
      public void onStart() {
        onComplete();
      }

      @Override
      public void onComplete() {
        if (client.getConfig(domain) == null) {
          Timber.e("SpocConfig not found for domain: %s", domain);
          callback.onReset();
        } else {
          callback.onDismiss();
        }
      }

      @Override
      public void onError(ConfigException error) {
        callback.onSubmit(new SdkException(-1, "Config download failed.", error));
      }
    });
  }

  /**
   * True when the config of the temporary domain is stored; it is then marked as the UI config.
   */
  public static boolean ensureDefaultConfig(Context context) {
    AppPreferences prefs = AppPreferences.getInstance(context);
    Either<ConfigException, ConfigClient> created = ConfigClient.create(context);
    if (created.isLeft()) {
      Timber.e((ConfigException) ((Either.Left) created).getValue());
      return false;
    }
    ConfigClient client = (ConfigClient) ((Either.Right) created).getValue();
    if (client.getConfig(prefs.getTmpDomain()) == null) {
      return false;
    }
    prefs.markUiConfigLoaded();
    return true;
  }

  /**
   * After a PIN was used successfully: the PIN reminder starts again from now.
   */
  public static void resetState(Context context) {
    AppPreferences prefs = AppPreferences.getInstance(context);
    prefs.resetPinReminderCounter();
    prefs.saveLastPinEntryDate();
  }

  /**
   * Forgets the local settings of the deactivated device.
   */
  public static void unregisterDevice(AppPreferences prefs, Context context) {
    prefs.setPushRegistered(false);
    prefs.setAllowFingerprint(false);
    prefs.setAllowNfcAuth(false);
    prefs.setNfcChipId("");
    prefs.setDeviceName("");
    prefs.setNickName("");
    prefs.resetPinReminderCounter();
  }

  /**
   * True when the PIN is weak: not pinLength digits, one digit repeated, or a straight ascending
   * or descending run (1234, 9876).
   */
  public static boolean isWeakPin(String pin, int pinLength) {
    if (pin == null || pin.length() != pinLength || !pin.matches("[0-9]+")) {
      return true;
    }
    if (pin.length() < 2) {
      return false;
    }
    boolean repeated = true;
    boolean ascending = true;
    boolean descending = true;
    for (int i = 1; i < pin.length(); i++) {
      int diff = pin.charAt(i) - pin.charAt(i - 1);
      repeated &= diff == 0;
      ascending &= diff == 1;
      descending &= diff == -1;
    }
    return repeated || ascending || descending;
  }

  /**
   * True when the PIN can be set: pinLength digits and not weak.
   */
  public static boolean isValidPin(String pin, int pinLength) {
    return !isWeakPin(pin, pinLength);
  }
}
