/*
 * Handles the Reject action. performAction calls processWithCode with code 3 and no extra data. On
 * success it shows a toast and cancels the notification. On error it shows a failure toast and
 * calls showResultNotification.
 */
package com.zallador.idport.utils.push

import app.account.Account
import app.account.StatusCallback
import android.content.Context
import android.widget.Toast
import com.zallador.casemobilesdk.`object`.CMTransaction
import com.zallador.idport.R
import app.security2.SdkException
import timber.log.Timber

class RejectTransactionReceiver : BaseActionButtonReceiver() {

    fun showRejectSuccess(context: Context) {
        Toast.makeText(context, R.string.push_notification_reject_success, Toast.LENGTH_LONG).show()
        cancelNotification(context)
    }

    override fun performAction(context: Context, cmAccount: Account, transaction: CMTransaction) {
        // The callback receives the same context the action was started with, and both the success
        // and the error path use that context to give the user feedback.
        transaction.processWithCode(context, cmAccount, 3, null, object : StatusCallback {
            override fun onSuccess() {
                Timber.d("onTransactionRejectSuccess")
                showRejectSuccess(context)
            }

            override fun onError(e: SdkException) {
                Timber.e("onGetTransactionFailure")
                Timber.e(e)
                showFailure(context)
            }
        })
    }

    override fun getProgressMessage(context: Context): CharSequence {
        return context.getString(R.string.push_notification_reject_progress)
    }

    override fun showFailure(context: Context) {
        Toast.makeText(context, R.string.push_notification_reject_failed, Toast.LENGTH_LONG).show()
        showResultNotification(context)
    }
}
