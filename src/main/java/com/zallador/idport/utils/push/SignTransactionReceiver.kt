/*
 * Handles the Sign action without touching the transaction itself: it removes the notification and
 * opens TransactionLoadingActivity with the PIN keyboard for that transaction.
 */
package com.zallador.idport.utils.push

import app.account.Account
import android.content.Context
import android.content.Intent
import com.zallador.casemobilesdk.`object`.CMTransaction
import com.zallador.idport.R
import com.zallador.idport.transaction.TransactionLoadingActivity

class SignTransactionReceiver : BaseActionButtonReceiver() {

    override fun performAction(context: Context, cmAccount: Account, transaction: CMTransaction) {
        cancelNotification(context)
        val intent = TransactionLoadingActivity.createIntentWithPinKeyboard(context, transaction.id)
        // A receiver context is not an Activity, so starting an activity from it needs NEW_TASK.
        // This assignment replaces any flags createIntentWithPinKeyboard set.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    override fun getProgressMessage(context: Context): CharSequence {
        return context.getString(R.string.push_notification_sign_progress)
    }

    override fun showFailure(context: Context) { } // Nezobrazuje sa nikdy
}
