package app.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import Outcomes.Either
import api.DefaultRequestBuilder
import app.aqr.identify.IdentifyClient
import app.spoc.settings.ConfigClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Turns the session id of an identify (AQR) code into the id of the transaction the server opened
 * for it: POST /ext/mobile/identify on the domain's server, off the main thread. The answer is
 * delivered on the main thread, unless the returned job was cancelled first.
 */
class SessionResolver {

    interface TransactionIdCallback {
        /** @param sessionId the transaction id the session resolved to */
        fun onSuccess(sessionId: String)

        fun onError(exception: RuntimeException)
    }

    companion object {

        fun resolveTransactionId(context: Context, sessionId: String, callback: TransactionIdCallback): Job {
            val appContext = context.applicationContext
            val mainThread = Handler(Looper.getMainLooper())
            return CoroutineScope(Dispatchers.IO).launch {
                val result: Either<RuntimeException, String> = try {
                    identify(appContext, sessionId)
                } catch (e: RuntimeException) {
                    Either.Left(e)
                }
                if (!isActive) return@launch
                mainThread.post {
                    when (result) {
                        is Either.Left -> callback.onError(result.l)
                        is Either.Right -> callback.onSuccess(result.r)
                    }
                }
            }
        }

        private fun identify(context: Context, sessionId: String): Either<RuntimeException, String> {
            val domain = AppPreferences.getInstance(context).tmpDomain
            val client = when (val created = ConfigClient.create(context)) {
                is Either.Left -> return Either.Left(RuntimeException("Failed to create SpocManager instance.", created.l))
                is Either.Right -> created.r
            }
            val serverUrl = client.getConfig(domain)?.getOptString("serverNoAuth")
                ?: return Either.Left(RuntimeException("No server for domain: $domain"))
            return when (val identified = IdentifyClient(DefaultRequestBuilder(serverUrl)).identify(sessionId, domain)) {
                is Either.Left -> Either.Left(RuntimeException("Identify failed: ${identified.l}"))
                is Either.Right -> identified.r?.let { Either.Right(it) }
                    ?: Either.Left(RuntimeException("No case for session: $sessionId"))
            }
        }
    }
}
