/*
 * Shared flow for notification action buttons: onReceive reads the transaction id, title and text
 * from the broadcast, posts a progress notification and makes sure the SDK is running before it
 * fetches the transaction and passes it to a subclass. If the SDK is not initialized yet, it is
 * started, SPOC and case-domain TLS certificates are loaded on an IO coroutine, and the SDK is
 * started again with the case certificates. Subclasses supply the progress text, the action and
 * the failure handling. They end the flow through cancelNotification or showResultNotification,
 * which reuse the notification code derived from the stored transaction id. Every failure step in
 * this class calls showFailure.
 */
package com.zallador.idport.utils.push

import app.account.Account
import app.account.TransactionCallback
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import app.cmsdk.CmSdkCallbacks
import com.zallador.casemobilesdk.`object`.CMTransaction
import com.zallador.idport.transaction.TransactionLoadingActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.core.CmsdkCore
import errors.UpdaterException
import app.auth.AppPreferences
import app.auth.ManagerCache
import app.auth.SpocUtils
import app.auth.TalsecInitializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import Outcomes.Either
import app.push.PushTokenManager
import app.security2.SdkException
import app.strings.TlsContextProvider
import timber.log.Timber

abstract class BaseActionButtonReceiver : BroadcastReceiver() {
    private val className = javaClass.simpleName
    /**
     * Title and text come from the broadcast and are reused for the result notification; either
     * one is null when its extra is missing.
     */
    private var trxTitle: String? = null
    private var trxText: String? = null
    /**
     * Set at the start of onReceive; the transaction fetch and every notification code are derived
     * from it.
     */
    private lateinit var transactionId: String

    /**
     * Fetches the transaction by id with the cached account and hands it to the subclass's
     * performAction; a fetch error goes to the subclass's showFailure.
     */
    private fun loadTransaction(context: Context) {
        val cmAccount = ManagerCache.getAccount(context)
        cmAccount.fetchCardDetails(context, transactionId, object : TransactionCallback {
            override fun onTransaction(transaction: CMTransaction) {
                Timber.d("onGetTransactionSuccess")
                performAction(context, cmAccount, transaction)
            }

            override fun onError(error: SdkException) {
                Timber.e("onGetTransactionFailure")
                Timber.e(error)
                showFailure(context)
            }
        })
    }

    /**
     * Posts an indeterminate progress notification with no tap action under the transaction's
     * code. The later result notification or cancel call targets that same code, which relies on
     * generateCode returning the same code for the same id.
     */
    private fun showProgressNotification(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationCode = PushTokenManager.generateCode(transactionId)

        // Uses the same channel id as showResultNotification; setOnlyAlertOnce stops a later
        // notification under the same code from alerting again.
        val mBuilder = NotificationCompat.Builder(context, "idport_trx")
            .setSmallIcon(PushTokenManager.getIconResId())
            .setContentTitle(getProgressMessage(context))
            .setContentIntent(null)
            .setOnlyAlertOnce(true)
            .setProgress(0, 0, true)
        notificationManager.notify(notificationCode, mBuilder.build())
    }

    /**
     * Subclasses supply the title shown while the action runs.
     */
    abstract fun getProgressMessage(context: Context): CharSequence

    /**
     * Removes whichever notification this transaction currently has, either the progress one or
     * the result one.
     */
    protected fun cancelNotification(context: Context) {
        val notificationCode = PushTokenManager.generateCode(transactionId)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationCode)
    }

    /**
     * Replaces the progress notification with one that carries the broadcast's title and text.
     * When tapped, it opens TransactionLoadingActivity for this transaction id through a back
     * stack built by TaskStackBuilder.
     */
    protected fun showResultNotification(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationCode = PushTokenManager.generateCode(transactionId)

        val notifyIntent = TransactionLoadingActivity.createIntent(context, transactionId)

        // Each result uses its notification code as request code, so FLAG_UPDATE_CURRENT refreshes
        // only the extras of the same transaction's pending intent. FLAG_IMMUTABLE must be given explicitly on Android 12 and
        // later.
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntent(notifyIntent)

        val resultPendingIntent = stackBuilder.getPendingIntent(
            notificationCode,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val mBuilder = NotificationCompat.Builder(context, "idport_trx")
            .setSmallIcon(PushTokenManager.getIconResId())
            .setContentTitle(trxTitle)
            .setContentText(trxText)
            .setContentIntent(resultPendingIntent)
            .setOnlyAlertOnce(true)
        notificationManager.notify(notificationCode, mBuilder.build())
    }

    /**
     * Called only after a successful fetch. If an implementation reaches neither
     * cancelNotification nor showResultNotification, the progress notification stays up.
     */
    abstract fun performAction(context: Context, cmAccount: Account, transaction: CMTransaction)

    /**
     * Called on SDK start failure, certificate failure and fetch failure. Some calls are launched
     * on Main, others run directly inside a callback.
     */
    abstract fun showFailure(context: Context)

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without trx_id is ignored before any notification is shown, so transactionId
        // is set before every later method in this flow reads it.
        transactionId = intent.getStringExtra("trx_id") ?: return
        trxTitle = intent.getStringExtra("trx_title")
        trxText = intent.getStringExtra("trx_text")

        // Progress is posted before the SDK check so the user gets feedback while the certificates
        // load.
        showProgressNotification(context)

        if (!CmsdkCore.isInitialized()) {
            // The SDK is not running yet: start it, then load the TLS certificates
            // for SPOC and the case domain before the transaction is loaded
            val callback = CmSdkCallbacks()
            // The first start passes an empty certificate map; a nonzero return counts as failure
            // and stops before any certificate work.
            val code = CmsdkCore.init(
                context,
                SpocUtils.createDefaultOptions(),
                callback,
                emptyMap()
            )
            if (code != 0) {
                showFailure(context)
                return
            }
            // Certificate loading runs on Dispatchers.IO instead of the main thread that onReceive
            // is called on.
            // Failures show their toast and notification from the main thread (a toast needs a looper).
            GlobalScope.launch(Dispatchers.IO) {
                // Two-stage chain: SPOC certificates are loaded and applied to the SPOC client
                // before the case-domain certificates are requested, and the SDK is restarted only
                // after both succeed.
                TalsecInitializer().initializeTalsecCertificates2(context, "spoc", "aws-spoc.example", object :
                    TalsecInitializer.InitializeCallback {
                    override fun onFailure(updaterException: UpdaterException) {
                        Timber.e(updaterException)
                        FirebaseCrashlytics.getInstance().recordException(updaterException)
                        // Here launch resolves to the enclosing coroutine's scope, so showFailure
                        // runs as a child coroutine on the main dispatcher.
                        launch(Dispatchers.Main) { showFailure(context = context) }
                    }

                    override fun onSuccess(talsecCertificates: TlsContextProvider) {
                        // The Either result holds the error in Left and the SSL context in Right.
                        val sslContextEither = talsecCertificates.createSslContext(null)

                        when (sslContextEither) {
                            is Either.Left -> {
                                sslContextEither.left.printStackTrace()
                                launch(Dispatchers.Main) { showFailure(context = context) }
                            }
                            is Either.Right -> {
                                TalsecInitializer().configureSpocClient(sslContextEither.right)

                                val spManager = AppPreferences.getInstance(context)
                                // The case domain comes from the tmpDomain preference; the same
                                // property keys the certificate map in the restart below.
                                val domain = spManager.tmpDomain

                                TalsecInitializer().initializeTalsecCertificates2(context, "case", domain, object : TalsecInitializer.InitializeCallback {
                                    override fun onFailure(updaterException: UpdaterException) {
                                        Timber.e(updaterException)
                                        FirebaseCrashlytics.getInstance().recordException(updaterException)
                                        launch(Dispatchers.Main) { showFailure(context = context) }
                                    }

                                    override fun onSuccess(talsecCertificates: TlsContextProvider) {
                                        // Restarts the SDK with the same callback object, now
                                        // mapping the stored case domain to its certificate
                                        // provider; only a return of 0 goes on to fetch the
                                        // transaction.
                                        val code = CmsdkCore.init(
                                            context,
                                            SpocUtils.createDefaultOptions(),
                                            callback,
                                            mapOf(Pair(spManager.tmpDomain, talsecCertificates))
                                        )
                                        if (code == 0) {
                                            // Unlike the failure paths, this call is not wrapped
                                            // in a Main launch, so it runs in the certificate
                                            // callback's context.
                                            loadTransaction(context)
                                        } else {
                                            launch(Dispatchers.Main) { showFailure(context) }
                                        }
                                    }
                                })
                            }
                        }
                    }
                })
            }
        } else {
            // SDK already running: no certificate loading or restart happens, and the transaction
            // is fetched right away on the receiver's thread.
            loadTransaction(context)
        }
    }
}
