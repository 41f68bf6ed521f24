// Stand-in for com.fingerprintjs.android:fingerprint (served only by JitPack, not by Maven Central):
// makes the Fingerprinter for a context.
package com.fingerprintjs.android.fingerprint

import android.content.Context

object FingerprinterFactory {
    @JvmStatic
    fun create(context: Context): Fingerprinter = Fingerprinter(context)
}
