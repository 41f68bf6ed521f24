/*
 * Builds a JSON object describing the device. Manufacturer, model and OS release are read from
 * android.os.Build on every toJson call. App version and the model-and-OS description are captured
 * once, when the lazily created single instance is built. toString returns the same JSON as text.
 */
package app.security2;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.CmsdkCore;
import app.log.Log2;

/**
 * A class that creates a json containing useful information about the user's device.
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    private final String appVersion;
    private final String deviceType;

    private DeviceInfo() {
        appVersion = CmsdkCore.getDeviceInfo().getAppVersion();
        deviceType = DeviceUtils.getOsDescription();
    }

    public static DeviceInfo getInstance() {
        if(instance == null) {
            instance = new DeviceInfo();
        }

        return instance;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("deviceManufacturer", Build.MANUFACTURER);
            result.put("deviceModel", Build.MODEL);
            result.put("osVersion", Build.VERSION.RELEASE);
            result.put("appVersion", appVersion);
            result.put("deviceType", deviceType);
        } catch (JSONException e) {
            Log2.info("UTILS:BaseDeviceInfo", "Error while building json");
            Log2.error("UTILS:BaseDeviceInfo", e);
        }
        return result;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }

}
