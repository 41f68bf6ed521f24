/*
 * Handles an approve action from a transaction notification. The base receiver loads the
 * transaction, and performAction then processes it with authentication through an AuthHelper
 * instance. On success it shows a toast and removes the notification. On error it shows a toast
 * and, through the base class, replaces the progress notification with a tappable result
 * notification.
 */
package com.zallador.idport.utils.push

import app.account.Account
import app.account.RequestCallback
import android.content.Context
import android.widget.Toast
import auth.NoAuth as AuthHelper
import com.zallador.casemobilesdk.`object`.CMTransaction
import com.zallador.idport.R
import org.json.JSONObject
import app.security2.SdkException
import timber.log.Timber

class ApproveTransactionReceiver : BaseActionButtonReceiver() {
    override fun getProgressMessage(context: Context): CharSequence = context.getString(R.string.notification_approve_progress)

    override fun performAction(
        context: Context,
        cmAccount: Account,
        transaction: CMTransaction
    ) {
        // The outcome arrives only through this callback, so the toast and the notification change
        // both wait until onSuccess or onError runs.
        transaction.processWithAuth(context, cmAccount, AuthHelper(),object : RequestCallback {
            override fun onSuccess(appData: JSONObject) {
                Timber.d("onTransactionApproveSuccess")
                showSuccess(context)
            }

            override fun onError(error: SdkException) {
                Timber.e("onTransactionApproveFailure")
                Timber.e(error)
                showFailure(context)
            }
        })
    }

    /**
     * The base class also calls this when the SDK cannot start or the transaction cannot be
     * fetched, so it must not rely on performAction having run.
     */
    override fun showFailure(context: Context) {
        Toast.makeText(context, R.string.approve_transaction_failure_message, Toast.LENGTH_LONG).show()
        showResultNotification(context)
    }

    /**
     * Cancelling removes the progress notification that the base class posted for this transaction
     * id.
     */
    fun showSuccess(context: Context) {
        Toast.makeText(context, R.string.approve_transaction_success_message, Toast.LENGTH_LONG).show()
        cancelNotification(context)
    }
}
