package security.biometric;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.biometric.BiometricManager;

import app.security2.AuthenticationMethod;

public class BiometricChecker {
    private final BiometricManager biometricManager;
    private final PackageManager packageManager;

    public BiometricChecker(Context context) {
        biometricManager = BiometricManager.from(context);
        packageManager = context.getPackageManager();
    }

    public BiometricStatus checkAvailability() {
        // Status codes not listed below map to ERROR.
        int status = biometricManager.canAuthenticate();

        switch (status) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return BiometricStatus.OK;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return BiometricStatus.HARDWARE_NOT_FOUND;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return BiometricStatus.HARDWARE_UNAVAILABLE;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return BiometricStatus.NOT_ENROLLED;
            default:
                return BiometricStatus.ERROR;
        }
    }

    /**
     * Checks face first, then fingerprint, then iris, and returns null when none is declared. It
     * reads declared features only, not enrollment.
     */
    public AuthenticationMethod getBiometricType() {
        // FEATURE_FACE and FEATURE_IRIS exist only from API 29, so they are queried only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasFaceFeature()) {
            return AuthenticationMethod.FACE;
        } else if (hasFingerprintFeature()) {
            return AuthenticationMethod.FINGERPRINT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasIrisFeature()) {
            return AuthenticationMethod.IRIS;
        } else {
            return null;
        }
    }

    public boolean hasFaceFeature() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_FACE);
    }

    public boolean hasFingerprintFeature() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    public boolean hasIrisFeature() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS);
    }

    public enum BiometricStatus {
        OK,
        UNSUPPORTED_OS_VERSION,
        HARDWARE_NOT_FOUND,
        HARDWARE_UNAVAILABLE,
        NOT_ENROLLED,
        ERROR,
    }
}
