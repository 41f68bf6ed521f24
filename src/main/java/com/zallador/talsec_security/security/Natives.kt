/*
 * Exposes native checks through public wrappers that pass their arguments to private JNI functions
 * and return the native results unchanged. Every external call needs the native library loaded and
 * registering these names; otherwise it throws UnsatisfiedLinkError. The property a and the
 * function a() may share a name because one is a property and the other a function.
 */
package com.zallador.talsec_security.security

import android.content.Context
import android.util.Pair
import java.security.cert.X509Certificate

// JNI bindings; the private native method names are fixed by the native library.
object Natives {

    // The library's entry points under the names the callers use (stand-in: stubs/.../NativeLibrary).
    val a = NativeLibrary()

    private external fun g(): Boolean

    private external fun e(): Boolean

    private external fun f(): Boolean

    private external fun a(): Boolean
    /**
     * May return null, and getNativeArray passes that null on.
     */
    private external fun b(): Array<String>?
    private external fun k(): Int
    private external fun c(apks: Array<String>): Boolean

    /**
     * Returns an android.util.Pair whose second element may be null.
     */
    private external fun j(context: Context, appHashes: Array<String>): Pair<String, X509Certificate?>

    private external fun h(
        context: Context,
        allowedPkgNames: Array<String>
    ): String

    private external fun i(
        context: Context,
        allowedStores: Array<String>
    ): String

    fun checkAppHashes(context: Context, appHashes: Array<String>) : Pair<String, X509Certificate?>{
        return j(context, appHashes)
    }

    fun checkApks(apks: Array<String>): Boolean {
        return c(apks)
    }

    private external fun d(
        endpointUrl: String?,
        apiKey: String?,
        request: String,
        dir: String?
    ): ByteArray

    fun checkAllowedPackages(context: Context, allowedPkgNames: Array<String>): String {
        return h(context, allowedPkgNames)
    }

    fun checkAllowedStores(context: Context, allowedStores: Array<String>): String {
        return i(context, allowedStores)
    }

    fun isNativeCheckPassed(): Boolean {
        return g()
    }

    fun getNativeArray(): Array<String>? {
        return b()
    }

    fun isNativeCheckA(): Boolean {
        return a()
    }

    fun isNativeCheckF(): Boolean {
        return f()
    }

    fun getNativeCheckK(): Int {
        return k()
    }

    fun isNativeCheckE(): Boolean {
        return e()
    }

    /**
     * Reorders the arguments: data becomes d's third parameter, after endpointUrl and apiKey. The
     * nullable values are passed on as they are.
     */
    fun sendRequest(data: String, endpointUrl: String?, apiKey: String?, dir: String?): ByteArray {
        return d(endpointUrl, apiKey, data, dir)
    }
}
