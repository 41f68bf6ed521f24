/*
 * Three parameterless static probes, each reading Natives.a on every call and returning its
 * Boolean as is, with nothing stored between calls.
 */
package app.security.natives

import com.zallador.talsec_security.security.Natives

/**
 * Runtime check probes — delegate to the Talsec native library.
 */
object NativeChecks {

    @JvmStatic
    fun isRooted(): Boolean {
        val talsecNatives = Natives.a
        return talsecNatives.m()
    }

    @JvmStatic
    fun isDebuggerAttached(): Boolean {
        val talsecNatives = Natives.a
        return talsecNatives.v()
    }

    @JvmStatic
    fun isHookDetected(): Boolean {
        val talsecNatives = Natives.a
        return talsecNatives.t()
    }
}
