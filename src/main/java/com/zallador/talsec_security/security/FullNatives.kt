package com.zallador.talsec_security.security

import android.content.Context

// JNI bindings; the method names are fixed by the native library.
object FullNatives {
    /**
     * Kotlin signatures must match the native side exactly, including parameter order and types.
     */
    external fun y(encryptedConfig: ByteArray, signature: ByteArray, encryptedData: ByteArray, ephemeralPublicKey: ByteArray): String
    external fun z(context: Context, key: ByteArray, nonce: ByteArray, dataToSign: ByteArray): String
}
