package device.security;

import android.content.SharedPreferences;

/**
 * What the checks know about this app as built and where they keep their own state.
 */
public interface DeviceProfileProvider {

    PackageDetails getPackageDetails();

    SharedPreferences getConfigStore();

    /**
     * The app's expected identity: its package names, the stores it may be installed from and the
     * hashes of the certificates it may be signed with.
     */
    final class PackageDetails {
        private final String[] allowedPackages;
        private final String[] allowedStores;
        private final String[] signingHashes;

        public PackageDetails(String[] allowedPackages, String[] allowedStores, String[] signingHashes) {
            this.allowedPackages = allowedPackages;
            this.allowedStores = allowedStores;
            this.signingHashes = signingHashes;
        }

        public String[] getAllowedPackages() {
            return allowedPackages;
        }

        public String[] getAllowedStores() {
            return allowedStores;
        }

        public String[] getSigningHashes() {
            return signingHashes;
        }
    }
}
