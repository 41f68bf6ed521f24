/*
 * Describes the device and app for a config request: Build values are read once, when the object
 * is created, and all six private fields are serialized under the given serial name. The only
 * constructor takes the app version; the other fields come from their initializers, which run
 * before the constructor body.
 */
package app.network

import android.annotation.SuppressLint
import android.os.Build
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Locale

@Serializable
@SerialName("com.example.spocsdk.network.SpocDeviceInfo")
class SpocDeviceInfo {
    private val deviceManufacturer: String = Build.MANUFACTURER
    private val deviceModel: String = Build.MODEL
    /**
     * Combines the manufacturer/model label with the OS release, e.g. "Acme X1 Android 14".
     */
    private val deviceType: String = describeDevice()
    private val osVersion: String = Build.VERSION.RELEASE
    private val appVersion: String
    private val os: String = "Android"

    constructor(version: String) {
        appVersion = version
    }

    companion object {
        private fun describeDevice(): String = "${deviceName()} Android ${Build.VERSION.RELEASE}"

        @SuppressLint("DefaultLocale")
        private fun deviceName(): String {
            val man = Build.MANUFACTURER ?: ""
            val mod = Build.MODEL ?: ""
            // The comparison is case-sensitive, so the manufacturer is added only when the model
            // does not already start with it: "Acme" and "Acme X1" give "Acme X1", while "acme"
            // and "X1" give "Acme X1". An empty manufacturer always matches.
            return if (mod.startsWith(man)) {
                mod.capitalize(Locale.ROOT)
            } else {
                man.capitalize(Locale.ROOT) + " " + mod
            }

        }
    }

}
