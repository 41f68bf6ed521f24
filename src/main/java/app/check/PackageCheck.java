package app.check;

import android.content.Context;

import app.di.FlagBuffer;
import app.monitor.ExecutionResult;
import app.monitor.ReportListener;
import app.payload.ReportSender;
import app.security.root.BasePreferenceHandler;
import app.textcodec.TextDecoder;
import device.security.DeviceProfileProvider;

/**
 * Checks, through the native library, that the app runs under an allowed package name and was
 * installed from an allowed store. Each non-empty finding is reported; either one is an untrusted
 * installation source.
 */
public final class PackageCheck extends BasePreferenceHandler {

    private final DeviceProfileProvider.PackageDetails details;

    public PackageCheck(ReportSender reporter, FlagBuffer flags, ReportListener listener,
                        DeviceProfileProvider.PackageDetails details) {
        // The threat name the ThreatListener maps to onAppIntegrityThreat.
        super(reporter, flags, listener, FlagBuffer.OFFICIAL_STORE, TextDecoder.decode("31FCAAE240"));
        this.details = details;
    }

    @Override
    public void initialize(Context context) {
        applyConfig(measure(() -> {
            String packages = SignatureChecks.checkAllowedPackages(context, details.getAllowedPackages());
            String stores = SignatureChecks.checkAllowedStores(context, details.getAllowedStores());
            boolean packageHit = packages != null && !packages.isEmpty();
            boolean storeHit = stores != null && !stores.isEmpty();
            if (packageHit) {
                report("package", packages);
            }
            if (storeHit) {
                report("installer", stores);
            }
            return new ExecutionResult(!packageHit && !storeHit, true, true);
        }));
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
