/*
 * Sends the device's push token to the cached account and records whether registration succeeded,
 * and turns a transaction id into a numeric code taken from four of its bytes. The registration
 * result arrives through a callback that writes the push-registered flag into app preferences, and
 * any exception thrown while starting registration is only logged. The code is derived from the
 * raw bytes of the id string, so the same id always gives the same code.
 */
package app.push

import android.content.Context
import app.account.Account
import app.account.PushProvider
import app.account.ToggleCallback
import app.auth.AppPreferences
import app.auth.ManagerCache
import app.security2.SdkException
import app.security2.SdkUtils
import com.zallador.idport.R
import timber.log.Timber

/**
 * Registers push tokens and derives numeric codes from transaction ids.
 */
object PushTokenManager {
    fun updatePushToken(context: Context, token: String) {
        try {
            val account = ManagerCache.getAccount(context)

            account.registerPushToken(context, PushProvider.FIREBASE, token,
                object: ToggleCallback {
                    override fun onResult(success: Boolean) {
                        Timber.d("onUpdatePushTokenSuccess")

                        // The flag follows the reported result, so a false success clears it just
                        // as an error does.
                        AppPreferences.getInstance(context).setPushRegistered(success)
                    }

                    override fun onError(e: SdkException) {
                        Timber.w("onUpdatePushTokenFailure")
                        Timber.e(e)

                        AppPreferences.getInstance(context).setPushRegistered(false)
                    }

                })
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun getIconResId(): Int {
        return R.drawable.ic_notifications
    }

    fun generateCode(transactionId: String): Int {
        // Nine digits fit because the masked value is below 2^31, and taking it modulo
        // powersOfTen[9], which is 1000000000, leaves at most nine digits.
        return deriveCode(transactionId, 9)
    }

    private val powersOfTen = intArrayOf(
        1,
        10,
        100,
        1000,
        10000,
        100000,
        1000000,
        10000000,
        100000000,
        1000000000
    )

    fun maskByte(value: Byte, mask: Int) = (value.toInt() and mask)

    // Takes four bytes at an offset given by the low bits of the last byte
    // and reduces them to [codeDigits] decimal digits.
    private fun deriveCode(string: String, codeDigits: Int): Int {
        val bytes = string.toByteArray()
        val len = bytes.size
        // The low four bits of the last byte give an offset from 0 to 15, so the id must encode to
        // at least 19 bytes or the reads below go out of bounds; an empty id already fails here.
        val offset: Int = maskByte(bytes[len - 1], 0xf)
        // Masking the first byte with 0x7f clears the sign bit, so binary is never negative; for
        // example, bytes 0x81 0x02 0x03 0x04 give 0x01020304, which is 16909060.
        val binary: Int = (
                (maskByte(bytes[offset], 0x7f) shl 24)
                        or (maskByte(bytes[offset + 1], 0xff) shl 16)
                        or (maskByte(bytes[offset + 2], 0xff) shl 8)
                        or (maskByte(bytes[offset + 3], 0xff))
                )

        // For example, binary 1234567890 with nine digits gives 234567890.
        val otp = binary % powersOfTen[codeDigits]

        var result = otp.toString()

        if (result.length < codeDigits) {
            result = SdkUtils.padLeftZeros(result, codeDigits)
        }

        return result.toInt()
    }
}
