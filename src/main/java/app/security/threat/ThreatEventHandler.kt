/*
 * Receives threat callbacks through the two Talsec listener interfaces and turns each one into
 * state on the shared ThreatItem singletons. Every callback except g logs a label, sets the
 * matching item's isSecure to false and then calls restartEvent.clear(); g only records a
 * non-fatal exception in Crashlytics. Because the ThreatItem objects are process-wide, readers of
 * threatGroups see these writes, and nothing here sets isSecure back to true.
 */
package app.security.threat

import app.auth.SingleLiveEvent
import com.zallador.talsec_security.security.api.ThreatListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

object ThreatEventHandler : ThreatListener.b, ThreatListener.a_2 {

    /**
     * The event is shared with anything observing this object, and each handled threat calls
     * clear() on it after setting the flag.
     */
    val restartEvent: SingleLiveEvent<Unit> = SingleLiveEvent()

    val threatGroups = listOf(
        ThreatItem.Root,
        ThreatItem.Debugger,
        ThreatItem.Emulator,
        ThreatItem.Tamper,
        ThreatItem.UntrustedSource,
        ThreatItem.Hook,
        ThreatItem.DeviceBinding,
        ThreatItem.Obfuscation,
        ThreatItem.KeystoreUnavailable,
        ThreatItem.UnlockedDevice,
        ThreatItem.Miscellaneous
    )

    override fun c() {
        Timber.d("onDebuggerDetected")
        // A repeated callback changes nothing further, since the flag simply stays false.
        ThreatItem.Debugger.isSecure = false
        restartEvent.clear()
    }

    override fun i() {
        Timber.d("onEmulatorDetected")
        ThreatItem.Emulator.isSecure = false
        restartEvent.clear()
    }

    override fun d() {
        Timber.d("onHookDetected")
        ThreatItem.Hook.isSecure = false
        restartEvent.clear()
    }

    override fun j() {
        Timber.d("onDeviceBindingDetected")
        ThreatItem.DeviceBinding.isSecure = false
        restartEvent.clear()
    }

    override fun e() {
        Timber.d("onUntrustedInstallationSourceDetected")
        ThreatItem.UntrustedSource.isSecure = false
        restartEvent.clear()
    }

    override fun f() {
        Timber.d("onTamperDetected")
        ThreatItem.Tamper.isSecure = false
        restartEvent.clear()
    }

    // Missing obfuscation is only reported, not shown as a threat
    override fun g() {
        Timber.d("onObfuscationIssuesDetected")
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.recordException(RuntimeException("Application is not obfuscated!"))
    }

    override fun b() {
        Timber.d("onUnlockedDeviceDetected")
        ThreatItem.UnlockedDevice.isSecure = false
        restartEvent.clear()
    }

    override fun a() {
        Timber.d("onHardwareBackedKeystoreNotAvailableDetected")
        ThreatItem.KeystoreUnavailable.isSecure = false
        restartEvent.clear()
    }

    override fun h() {
        Timber.d("onRootDetected")
        ThreatItem.Root.isSecure = false
        restartEvent.clear()
    }
}
