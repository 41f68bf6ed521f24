// Stand-in for com.fingerprintjs.android:fingerprint (served only by JitPack, not by Maven Central):
// the device identifiers one getDeviceId call hands its listener.
package com.fingerprintjs.android.fingerprint

data class DeviceIdResult(
    val deviceId: String,
    val gsfId: String,
    val androidId: String,
    val mediaDrmId: String,
)
