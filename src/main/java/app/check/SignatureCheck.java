package app.check;

import android.content.Context;
import android.util.Pair;

import java.security.cert.X509Certificate;

import app.di.FlagBuffer;
import app.monitor.Config;
import app.monitor.ExecutionResult;
import app.monitor.ReportListener;
import app.payload.ReportSender;
import app.security.root.BasePreferenceHandler;
import app.textcodec.TextDecoder;
import device.security.DeviceProfileProvider;

/**
 * Checks the app's signing certificate against the expected hashes through the native library. A
 * non-empty finding means the APK was re-signed (tampered). Not enforced in a debug configuration,
 * where builds carry a debug certificate.
 */
public final class SignatureCheck extends BasePreferenceHandler {

    private final DeviceProfileProvider.PackageDetails details;
    private final Config config;

    public SignatureCheck(ReportSender reporter, FlagBuffer flags, ReportListener listener,
                          DeviceProfileProvider.PackageDetails details, Config config) {
        // The threat name the ThreatListener maps to onTamperDetected.
        super(reporter, flags, listener, FlagBuffer.APK_SIGNATURE, TextDecoder.decode("3CFEB0E552B4C9A7"));
        this.details = details;
        this.config = config;
    }

    @Override
    public void initialize(Context context) {
        applyConfig(measure(() -> {
            Pair<String, X509Certificate> info = SignatureChecks.getSignatureInfo(context, details.getSigningHashes());
            if (info.second != null) {
                addCertificateEvent("signingCertificate", info.second);
            }
            boolean tampered = info.first != null && !info.first.isEmpty();
            if (tampered) {
                report("apkSignature", info.first);
            }
            return new ExecutionResult(!tampered, true, true);
        }));
    }

    @Override
    public boolean isEnabled() {
        return !config.getFlagSettings().isDebugEnabled();
    }
}
