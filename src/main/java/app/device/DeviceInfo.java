package app.device;

/**
 * The app version and device id the SDK was initialized with.
 */
public class DeviceInfo {

    private final String appVersion;
    private final String deviceId;

    public DeviceInfo(String appVersion, String deviceId) {
        this.appVersion = appVersion;
        this.deviceId = deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
