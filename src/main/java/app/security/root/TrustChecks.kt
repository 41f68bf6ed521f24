/*
 * Static wrappers that forward to Natives.a on each call and return the native result without
 * change.
 */
package app.security.root

import com.zallador.talsec_security.security.Natives

/**
 * APK checks and other queries delegated to the Talsec native library.
 */
object TrustChecks {

    @JvmStatic
    fun getAppHashes(): Array<String> {
        val nat = Natives.a
        return nat.q()
    }

    /**
     * The array is handed on as given, and an empty array gets no special handling here.
     */
    @JvmStatic
    fun checkApks(apks: Array<String>): Boolean {
        val nat = Natives.a
        return nat.n(apks)
    }

    @JvmStatic
    fun isHookFrameworkPresent(): Boolean {
        val nat = Natives.a
        return nat.s()
    }

    @JvmStatic
    fun getThreatCount(): Int {
        val nat = Natives.a
        return nat.u()
    }
}
