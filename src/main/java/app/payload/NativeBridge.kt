package app.payload

import com.zallador.talsec_security.security.Natives

object NativeBridge {
    @JvmStatic
    fun protectData(
        data: String,
        endpointUrl: String?,
        apiKey: String?,
        dir: String?
    ): ByteArray {
        // The native result is returned unchanged, and null arguments are passed through as they
        // are.
        return Natives.a.o(data, endpointUrl, apiKey, dir)
    }
}
