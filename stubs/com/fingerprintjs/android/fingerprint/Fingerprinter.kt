// Stand-in for com.fingerprintjs.android:fingerprint (served only by JitPack, not by Maven Central):
// computes a device id and a fingerprint from the device's own properties (ANDROID_ID, the
// MediaDrm device id where the device has one, and Build fields), each a SHA-256 hex digest.
package com.fingerprintjs.android.fingerprint

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

class Fingerprinter internal constructor(context: Context) {

    enum class Version { V_1, V_2, V_3, V_4, V_5 }

    private val appContext = context.applicationContext ?: context

    /** Hands the listener the device's identifiers; the call returns once the listener has run. */
    fun getDeviceId(version: Version, listener: (DeviceIdResult) -> Unit) {
        val androidId = androidId()
        val mediaDrmId = mediaDrmId()
        listener(DeviceIdResult(sha256(androidId + mediaDrmId + version.name), "", androidId, mediaDrmId))
    }

    /** Hands the listener a digest of the device's hardware and OS properties. */
    fun getFingerprint(version: Version, listener: (String) -> Unit) {
        val parts = listOf(
            Build.MANUFACTURER, Build.MODEL, Build.BRAND, Build.DEVICE, Build.BOARD, Build.HARDWARE,
            Build.PRODUCT, Build.FINGERPRINT, Build.VERSION.RELEASE, Build.VERSION.SDK_INT.toString(),
            androidId(), version.name,
        )
        listener(sha256(parts.joinToString("|")))
    }

    @SuppressLint("HardwareIds")
    private fun androidId(): String =
        Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The Widevine device id, hashed; empty where the device has no Widevine DRM. */
    private fun mediaDrmId(): String = try {
        val drm = MediaDrm(WIDEVINE_UUID)
        try {
            sha256(drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID))
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) drm.close() else @Suppress("DEPRECATION") drm.release()
        }
    } catch (e: Throwable) {
        ""
    }

    private fun sha256(text: String): String = sha256(text.toByteArray(Charsets.UTF_8))

    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private companion object {
        val WIDEVINE_UUID: UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
    }
}
