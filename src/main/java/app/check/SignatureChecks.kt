/*
 * Exposes three static entry points that each pass a Context and a string array straight to
 * Natives.a and return its result unchanged, with no checks or caching on the Kotlin side.
 * @JvmStatic lets Java callers reach them as plain static methods on SignatureChecks.
 */
package app.check

import android.content.Context
import android.util.Pair
import com.zallador.talsec_security.security.Natives
import java.security.cert.X509Certificate

/**
 * Runtime signature verification — native calls, package allow-list, store allow-list.
 */
object SignatureChecks {

    /**
     * There is no try/catch here, so any exception thrown by the native call reaches the caller
     * directly.
     */
    @JvmStatic
    fun getSignatureInfo(
        context: Context,
        appHashes: Array<String>
    ): Pair<String, X509Certificate> {
        val natives = Natives.a
        return natives.l(context, appHashes)
    }

    @JvmStatic
    fun checkAllowedPackages(
        context: Context,
        allowedPkgNames: Array<String>
    ): String {
        val natives = Natives.a
        return natives.p(context, allowedPkgNames)
    }

    @JvmStatic
    fun checkAllowedStores(
        context: Context,
        allowedStores: Array<String>
    ): String {
        val natives = Natives.a
        return natives.r(context, allowedStores)
    }
}
