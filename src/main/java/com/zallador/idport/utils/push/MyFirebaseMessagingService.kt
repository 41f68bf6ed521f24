/*
 * Receives push data messages and turns them into transaction notifications, or removes an
 * existing one. onMessageReceived needs both the pushType and transactionId keys. The "standard"
 * and "message" types go to showNotification, and "cancel" goes to cancelNotification.
 * PushTokenManager.generateCode maps the transaction ID to one integer. That integer is the
 * notification ID and the request code of every PendingIntent built here, so a repeat push or a
 * cancel for the same ID reaches the same notification. Action buttons lead either to broadcast
 * receivers or to TransactionLoadingActivity.
 */
package com.zallador.idport.utils.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zallador.idport.IDportApplication
import com.zallador.idport.R
import com.zallador.idport.transaction.TransactionLoadingActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.push.PushTokenManager
import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Values of the "pushType" data key. "standard" uses channel idport_trx with sign and
         * reject actions, and "message" uses idport_msg with a mark-as-read action.
         */
        private const val PUSH_TYPE_STANDARD = "standard"
        private const val PUSH_TYPE_MESSAGE = "message"
        private const val PUSH_TYPE_CANCEL = "cancel"
        /**
         * In the setVibrate convention the values alternate off and on in milliseconds: wait 300,
         * vibrate 600, wait 300, vibrate 600.
         */
        private val vibratePattern = longArrayOf(300, 600, 300, 600)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.d("onMessageReceived, data = ${remoteMessage.data}")

        super.onMessageReceived(remoteMessage)

        // Each message must carry both keys. If either is missing the message is logged and
        // dropped, and that includes cancel messages.
        val pushType = remoteMessage.data["pushType"]
        if (pushType == null) {
            Timber.e("Missing parameter pushType in incoming push notification.")
            return
        }
        val transactionId = remoteMessage.data["transactionId"]
        if (transactionId == null) {
            Timber.e("Missing transaction ID!")
            return
        }

        // Unknown types are only logged, so no notification is shown or removed.
        when(pushType) {
            PUSH_TYPE_STANDARD,
            PUSH_TYPE_MESSAGE -> showNotification(remoteMessage.data, pushType, transactionId)
            PUSH_TYPE_CANCEL -> cancelNotification(transactionId)
            else -> Timber.e("Unknown push type received. Push type = $pushType")
        }
    }

    /**
     * Builds a back stack holding only TransactionLoadingActivity. With the same request code,
     * FLAG_UPDATE_CURRENT makes a later push for the same transaction replace the extras of the
     * earlier PendingIntent.
     */
    private fun createContentIntent(transactionId: String): PendingIntent? {
        val taskStackBuilder = TaskStackBuilder.create(applicationContext)
        val firstIntent = TransactionLoadingActivity.createIntent(applicationContext, transactionId)
        taskStackBuilder.addNextIntent(firstIntent)
        return taskStackBuilder.getPendingIntent(PushTokenManager.generateCode(transactionId), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Title and text may be null and are put into the extras as they are. The Approve, Reject and
     * MarkAsRead intents share one request code, but they stay separate PendingIntents because
     * their component classes differ.
     */
    private fun createReceiverIntent(transactionId: String, trxTitle: String?, trxText: String?, receiverClass: Class<out BroadcastReceiver>): PendingIntent? {
        val intent = Intent(this, receiverClass)
        intent.putExtra("trx_id", transactionId)
        intent.putExtra("trx_title", trxTitle)
        intent.putExtra("trx_text", trxText)
        return PendingIntent.getBroadcast(this, PushTokenManager.generateCode(transactionId), intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * The transactionDetail parameter here is the transaction ID passed through unchanged.
     */
    private fun createRejectIntent(transactionDetail: String, trxTitle: String?, trxText: String?) =
            createReceiverIntent(transactionDetail, trxTitle, trxText, RejectTransactionReceiver::class.java)

    private fun createApproveIntent(transactionDetail: String, trxTitle: String?, trxText: String?) =
            createReceiverIntent(transactionDetail, trxTitle, trxText, ApproveTransactionReceiver::class.java)

    private fun createMarkAsReadIntent(transactionDetail: String, trxTitle: String?, trxText: String?) =
            createReceiverIntent(transactionDetail, trxTitle, trxText, MarkAsReadTransactionReceiver::class.java)

    private fun buildNotification(notificationChannelId: String, trxTitle: String?, trxText: String?, resultPendingIntent: PendingIntent?, transactionDetail: String, category: String?): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(applicationContext, notificationChannelId)

        builder.setSmallIcon(PushTokenManager.getIconResId())
        builder.setContentTitle(trxTitle)
        builder.setContentText(trxText)
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        builder.setVibrate(vibratePattern)
        builder.setLights(Color.BLUE, 1500, 1000)
        // When notify is called again with the same ID, the notification is updated without a
        // second sound or vibration.
        builder.setOnlyAlertOnce(true)
        builder.setContentIntent(resultPendingIntent)
        // Tapping the notification body dismisses it.
        builder.setAutoCancel(true)

        // Only the transaction channel gets Reject. With the noPinTransaction category, Sign
        // approves in the background through ApproveTransactionReceiver. With pinTransaction, Sign
        // opens the activity through the same content intent. Any other or null category leaves
        // Reject as the only action.
        if (notificationChannelId == "idport_trx") {
            builder.addAction(0, getString(R.string.btn_reject), createRejectIntent(transactionDetail, trxTitle, trxText))
            when (category) {
                "com.zallador.idport.noPinTransaction" -> {
                    builder.addAction(0, getString(R.string.btn_sign), createApproveIntent(transactionDetail, trxTitle, trxText))
                }
                "com.zallador.idport.pinTransaction" -> {
                    builder.addAction(0, getString(R.string.btn_sign), createContentIntent(transactionDetail))
                }
            }
        } else {
            // Message notifications get only a mark-as-read action.
            builder.addAction(0, getString(R.string.btn_mark_as_read), createMarkAsReadIntent(transactionDetail, trxTitle, trxText))
        }
        return builder
    }

    private fun showNotification(data: MutableMap<String, String>, pushType: String, transactionDetail: String) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val trxTextData = data["text"]
        val trxTitleData = data["subtitle"]
        val category = data["category"]

        // Every type that reaches this point other than standard, which in practice is "message",
        // uses idport_msg.
        val notificationChannelId =
                when (pushType) {
                    PUSH_TYPE_STANDARD -> "idport_trx"
                    else -> "idport_msg"
                }

        // Runs on each push. Creating a channel whose ID already exists does not change its
        // importance, lights or vibration, so edits here do not reach channels that already exist.
        // Both channels get the same display name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName: CharSequence = applicationContext.getString(R.string.channel_push_notification_title)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(notificationChannelId, channelName, importance)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            // With channel vibration off, the builder's vibrate pattern has no effect on Android O
            // and later.
            notificationChannel.enableVibration(false)
            notificationChannel.vibrationPattern = null
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val resultPendingIntent = createContentIntent(transactionDetail)
        val builder = buildNotification(notificationChannelId, trxTitleData, trxTextData, resultPendingIntent, transactionDetail, category)

        // Uses the same ID that cancelNotification computes, so a cancel push removes exactly this
        // notification.
        notificationManager.notify(PushTokenManager.generateCode(transactionDetail), builder.build())

        // When isPaused() returns true, a local broadcast is sent; otherwise the screen is woken.
        if (IDportApplication.isPaused()) {
            Timber.d("app is visible, sending secondary broadcast")
            broadcastSecondaryPush(applicationContext)
        } else {
            wakeScreen(applicationContext)
        }
    }

    private fun cancelNotification(transactionDetail: String) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // If no notification with this code is showing, cancel does nothing.
        val notificationCode = PushTokenManager.generateCode(transactionDetail)
        notificationManager.cancel(notificationCode)
    }

    private fun broadcastSecondaryPush(context: Context) {
        Timber.d("Broadcasting message")
        // The broadcast carries no extras and is delivered only inside this app's process.
        val intent = Intent("SECONDARY_PUSH_BROADCAST")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Probudenie obrazovky (prefunguje ak je aplikacia v pozadi)
     */
    private fun wakeScreen(context: Context) {
        // Wakes the screen only when it is not interactive. The timed acquire releases the lock by
        // itself, and any exception, such as a missing permission, is only logged.
        try {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val isScreenOn = powerManager.isInteractive

            if (!isScreenOn) {
                val wakeLock = powerManager.newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "ahead:com.zallador.idport")

                wakeLock.acquire(2000L) // trosku ponechame aktivny (min timeout display aplikacie)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    override fun onNewToken(token: String) {
        Timber.d("onNewToken")
        // Passes the new token on as it is, each time Firebase issues one.
        PushTokenManager.updatePushToken(applicationContext, token)
    }
}
