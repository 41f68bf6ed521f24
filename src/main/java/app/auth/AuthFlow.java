/*
 * Runs account activation. startAuthentication saves the nickname, reads the config of the saved
 * domain, decides whether fingerprint is allowed and registers the account through AccountApi. On
 * success its callback either requests an activation code through verifyAcCode or sends the PIN
 * through confirmPin, depending on the domain's ccRequired flag. Server replies are turned into
 * listener or handler callbacks. Separate helpers fetch the FCM push token and finish a
 * transaction.
 */
package app.auth;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import app.account.AccountApi;
import app.account.AccountTypeConfig;
import app.account.JsonCallback;
import app.account.JsonResponseCallback;
import app.account.JsonResultCallback;
import app.account.KeyStoreHolder;
import app.account.ProcessCallback;
import auth.CmPinAuthentication;
import app.push.PushTokenManager;
import callback.SecureInputHandler;
import callback.SecureInputListener;
import callback.SecureInputResult;
import callback.SecureInputStep;
import app.security.StorageException;
import app.security2.AuthenticationMethod;
import app.security2.SdkException;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;
import Outcomes.EitherKt;
import storage.SettingsStorage;

import com.zallador.sensitiveuserinputview.SecureString;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.EnumSet;

import org.json.JSONObject;

import timber.log.Timber;

public class AuthFlow {

  /**
   * True only when fingerprint hardware is present and at least one fingerprint is enrolled.
   */
  public static boolean hasFingerprint(Context context) {
    FingerprintManagerCompat fpManager = FingerprintManagerCompat.from(context);
    return fpManager.isHardwareDetected() && fpManager.hasEnrolledFingerprints();
  }

  public static void confirmPin(
      AccountApi api, SecureString pin, SecureString confirm, final boolean showedChoosePersonalPinUi, final boolean allowFp, final SecureInputListener listener) {

    // PIN is always included; FINGERPRINT is added only when allowFp is true.
    EnumSet<AuthenticationMethod> authMethods = EnumSet.of(AuthenticationMethod.PIN);

    if (allowFp) {
      authMethods.add(AuthenticationMethod.FINGERPRINT);
    }

    // The PIN is copied to a String before clearing. The pin buffer is cleared only when it is a
    // different object from confirm, so when both arguments are the same object, as from
    // startAuthentication, confirm keeps its value for the callbacks below.
    String pinString = new String(pin.toCharArray());
    if (pin != confirm) {
      pin.clear();
    }
    JsonCallback logonCallback = new JsonCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        Timber.d("onConfirmSuccess");
        // Defaults used when there is no response
        boolean choosePersonalPinRequired = true;
        boolean chooseKeepInstancesAllowed = false;
        if (json != null) {
          choosePersonalPinRequired = json.optBoolean("choosePersonalPinRequired", showedChoosePersonalPinUi);
          chooseKeepInstancesAllowed = json.optBoolean("chooseKeepInstancesAllowed", false);
        }

        // Chooses one of four outcomes. Example: the response
        // {"chooseKeepInstancesAllowed":true,"choosePersonalPinRequired":false} with a non-null
        // confirm calls onSecureValue(confirm); the same response with confirm null calls
        // onCancel.
        if (chooseKeepInstancesAllowed) {
          if (choosePersonalPinRequired || confirm == null) {
            listener.onCancel();
          } else {
            listener.onSecureValue(confirm);
          }
        } else {
          if (choosePersonalPinRequired || confirm == null) {
            listener.onClear();
          } else {
            listener.onSecureInput(api, confirm);
          }
        }
      }

      @Override
      public void onError(SdkException error) {
        Timber.w("onConfirmFailure");
        Timber.e(error);
        listener.onResult(error);
      }
    };
    // The request runs asynchronously; its result arrives only through logonCallback.
    api.sendRequest(null, pinString, 1, authMethods, logonCallback);
  }

  public static void startAuthentication(
      Context context, String nickName, SecureString pin, SecureInputHandler secureInputHandler, SecureInputListener listener, SecureInputResult result) throws StorageException {

    // Fingerprint is first gated by the hardware check, then narrowed further by the domain config
    // below.
    boolean allowFp = hasFingerprint(context);
    AppPreferences prefs = AppPreferences.getInstance(context);
    String domain = prefs.getTmpDomain();
    // The nickname is persisted before the config lookup, so it is saved even if that lookup
    // throws.
    prefs.setNickName(nickName);

    // The getOrElse fallback throws, so a client that cannot be created surfaces as a
    // RuntimeException instead of a null.
    ConfigClient client = EitherKt.getOrElse(ConfigClient.create(context), AuthFlow::unavailableSpocManager);
    ConfigSnapshot config = client.getConfig(domain);
    if (config == null) {
      throw new RuntimeException("SpocConfig not found for domain: " + domain);
    }

    if (allowFp) {
      // check if the domain config allows the FP feature
      allowFp = config.getBoolean("fingerprint", false);
    }

    AccountApi api = AccountApi.getInstance(context);
    AccountTypeConfig serverConfig = ServiceFactory.createClient(context, domain);

    // May be null, because loadPkcs12Config returns null when no key store is configured or when
    // loading fails.
    KeyStoreHolder keyStoreHolder = ServiceFactory.loadPkcs12Config(context);

    SettingsStorage.StorageType type = SettingsStorage.StorageType.TYPE_2;
    // The same pin object is passed as both pin and confirm, so the clearing step in confirmPin
    // and verifyAcCode leaves it intact.
    api.sendWithAccount(nickName, serverConfig, keyStoreHolder, type, buildInitCallback(pin, pin, secureInputHandler, listener, result, config, api, allowFp));
  }

  private static JsonResultCallback buildInitCallback(SecureString pin, SecureString confirm, SecureInputHandler secureInputHandler, SecureInputListener listener, SecureInputResult result, ConfigSnapshot config, AccountApi api, boolean allowFp) {
    return new JsonResultCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        Timber.d("onInitSuccess");

        // When the domain sets ccRequired, an activation code is requested instead of sending the
        // PIN; the PIN path always passes showedChoosePersonalPinUi as true.
        if (config.getFlag("ccRequired")) {
          verifyCard(api, pin, confirm, secureInputHandler);
        } else {
          confirmPin(api, pin, confirm, true, allowFp, listener);
        }
      }

      @Override
      public void onError(SdkException error) {
        // Errors from account registration go to result, not to listener.
        result.onResult(error);
      }
    };
  }

  /**
   * Fallback for getOrElse; it always throws and never returns a value.
   */
  private static Object unavailableSpocManager(Object problem) {
    throw new RuntimeException("Failed to create SpocManager instance.");
  }


  public static void requestFcmToken(Context context) {
    // Asynchronous; onTokenComplete runs when the token task finishes.
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenComplete(context, task));
  }


  private static void onTokenComplete(Context context, Task<String> task) {
    // On failure the error is logged and the stored push token is left unchanged.
    if (!task.isSuccessful()) {
      Timber.w("getInstanceId failed");
      Timber.e(task.getException());
      return;
    }
    String token = task.getResult();
    PushTokenManager.INSTANCE.updatePushToken(context, token);
  }

  static void verifyCard(final AccountApi api, SecureString pin, final SecureString confirm, final SecureInputHandler handler) {
    verifyAcCode(api, pin, confirm, handler);
  }

  private static void verifyAcCode(AccountApi api, SecureString pin, final SecureString confirm, final SecureInputHandler handler) {
    String pinString = new String(pin.toCharArray());
    if (pin != confirm) {
      pin.clear();
    }

    JsonResponseCallback requestCodeCallback = new JsonResponseCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        Timber.d("onVerifyACSuccess");
        boolean choosePersonalPinRequired = true;
        String ccDeliveryMethod = null;
        String ccDeliveryDestination = "";

        if (json != null) {
          // An absent key defaults to requiring personal PIN selection.
          choosePersonalPinRequired = json.optBoolean("choosePersonalPinRequired", true);
          // JSONObject.optString returns an empty string, not null, for a missing key, so
          // ccDeliveryMethod stays null only when the response body itself is null, which leads to
          // handler.onStart.
          ccDeliveryMethod = json.optString("CCDeliveryMethod");
          ccDeliveryDestination = json.optString("CCDeliveryDestination");
        }

        if (ccDeliveryMethod != null) {
          // Any casing of "SMS" maps to 1; every other value, including an empty string, maps to
          // 2.
          int delMethod = "SMS".equalsIgnoreCase(ccDeliveryMethod) ? 1 : 2;
          if (choosePersonalPinRequired || confirm == null) {
            handler.onCode(delMethod, ccDeliveryDestination);
          } else {
            handler.onSecureCode(delMethod, ccDeliveryDestination, confirm);
            // confirm is cleared as soon as onSecureCode returns, so the handler can read its
            // contents only during that call.
            confirm.clear();
          }
        } else {
          handler.onStart();
        }
      }

      @Override
      public void onError(SdkException error) {
        Timber.w("onVerifyACFailure");
        handler.onValue(error);
      }
    };
    api.requestCode(pinString, 1, requestCodeCallback);
  }

  /**
   * Sends the authentication data with the extra JSON. Success calls step.onComplete and ignores
   * the returned process ID and result; failure logs the error and passes it to step.onStep.
   */
  public static void finishTransaction(AccountApi api, JSONObject append, CmPinAuthentication auth, final SecureInputStep step) {
    ProcessCallback callback = new ProcessCallback() {
      @Override
      public void onError(SdkException error) {
        Timber.w("onFinishFailure");
        Timber.e(error);
        step.onStep(error);
      }

      @Override
      public void onResult(String processID, JSONObject result) {
        Timber.d("onFinishSuccess");
        step.onComplete();
      }
    };
    api.sendJsonRequest(auth, append, callback);
  }
}
