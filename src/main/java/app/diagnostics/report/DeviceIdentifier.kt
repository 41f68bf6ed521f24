package app.diagnostics.report

import android.content.Context
import app.textcodec.TextDecoder
import com.fingerprintjs.android.fingerprint.DeviceIdResult
import com.fingerprintjs.android.fingerprint.Fingerprinter
import com.fingerprintjs.android.fingerprint.FingerprinterFactory
import java.util.concurrent.CountDownLatch

class DeviceIdentifier(context: Context) : IdentifierProvider {
    private var deviceIdResult: DeviceIdResult? = null
    private var fingerprint: String? = null
    /**
     * Counts the two callbacks, device ID and fingerprint. The getters block until both have fired
     * or init has failed.
     */
    private val readyLatch = CountDownLatch(2)

    companion object {
        @Volatile
        var instance: DeviceIdentifier? = null
        val FACTORY = Factory()
    }

    init {
        try {
            FingerprinterFactory.create(context).apply {
                getDeviceId(Fingerprinter.Version.V_3) {
                    setDeviceIdResult(it)
                    readyLatch.countDown()
                }
                getFingerprint(Fingerprinter.Version.V_3) {
                    setFingerprint(it)
                    readyLatch.countDown()
                }
            }
        } catch (e: Exception) {
            TextDecoder.decode("1DF6B3E050A5EFB116E04D04D2E55D7F4D")
            TextDecoder.decode("0CFDA4EB5FA586A11CAE5E08C0AC5E6450742799EC078E128E2B6C6D34B7C18E38FDA6EC1D")
            // Release any callers waiting on the identifiers
            for (i in 0L..readyLatch.count) {
                readyLatch.countDown()
            }
        }
    }

    class Factory {
        /**
         * Returns the first instance created. The context passed on later calls is ignored once
         * instance is set.
         */
        fun getOrCreate(context: Context): DeviceIdentifier {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) instance = DeviceIdentifier(context)
                }
            }
            return instance!!
        }
    }

    override val firstIdentifier: String?
        get() {
            // Waits only while its own value is unset. The latch needs both callbacks, so this can
            // also wait on the fingerprint.
            if (deviceIdResult == null) {
                readyLatch.await()
            }
            return deviceIdResult?.androidId
        }

    override val secondIdentifier: String?
        get() {
            if (deviceIdResult == null) {
                readyLatch.await()
            }
            return deviceIdResult?.mediaDrmId
        }

    override val thirdIdentifier: String?
        get() {
            if (fingerprint == null) {
                readyLatch.await()
            }
            return fingerprint
        }

    private fun setFingerprint(it: String) {
        fingerprint = it
    }

    private fun setDeviceIdResult(it: DeviceIdResult) {
        deviceIdResult = it
    }

    /**
     * Reads all three getters, so this can block until both callbacks finish.
     */
    override fun toString(): String {
        return buildString {
            append(
                TextDecoder.decode(
                    "7BF7A0FF5AA3C39C17AC0316BEAC182D1E3362C9FD1B830E95277A0439FB88D8"
                )
            )
            // A null identifier is replaced by a fixed placeholder.
            append(firstIdentifier ?: TextDecoder.xorDecode(TextDecoder.hexToBytes("74")))
            append(TextDecoder.xorDecode(TextDecoder.hexToBytes("7BBFCFA913E086F553AC5408D0E559494C7E60D1BE")))
            append(secondIdentifier ?: TextDecoder.xorDecode(TextDecoder.hexToBytes("74")))
            append(TextDecoder.xorDecode(TextDecoder.hexToBytes("7BBFCFA913E086F553AC5F04DAEB5D7F4E612B85E823D45EC06C")))
            append(thirdIdentifier ?: TextDecoder.xorDecode(TextDecoder.hexToBytes("74")))
            append(TextDecoder.xorDecode(TextDecoder.hexToBytes("7B99")))
        }
    }
}
