/*
 * Handles a mark-as-read action from a transaction notification. After the base receiver loads the
 * transaction, performAction accepts only info-message transactions and processes them with a
 * listener callback. Success shows a toast and removes the notification. Any failure, including a
 * transaction of another type, shows a toast and a tappable result notification for the same
 * transaction.
 */
package com.zallador.idport.utils.push

import app.account.Account
import app.account.SecureCallback
import android.content.Context
import android.widget.Toast
import com.zallador.casemobilesdk.`object`.CMTransaction
import com.zallador.idport.R
import app.security2.SdkException
import timber.log.Timber

class MarkAsReadTransactionReceiver : BaseActionButtonReceiver() {
    override fun getProgressMessage(context: Context): CharSequence = context.getString(R.string.notification_infomsg_progress)

    override fun performAction(
        context: Context,
        cmAccount: Account,
        transaction: CMTransaction
    ) {
        // Only info messages can be marked as read
        if (transaction.type != CMTransaction.TransactionType.B_INFO_MESSAGE) {
            // Other types take the failure path, which leaves a result notification that opens the
            // transaction instead of processing it here.
            showFailure(context)
            return
        }
        transaction.processWithListener(context, cmAccount, object: SecureCallback
        {
            override fun onSuccess() {
                Timber.d("onConfirmInfoMessageSuccess")
                showSuccess(context)
            }

            override fun onError(error: SdkException) {
                Timber.e("onConfirmInfoMessageFailure")
                Timber.e(error)
                showFailure(context)
            }
        })
    }

    /**
     * The base class also reaches this when the SDK start or the transaction fetch fails.
     */
    override fun showFailure(context: Context) {
        Toast.makeText(context, R.string.mark_as_read_transaction_failure_message, Toast.LENGTH_LONG).show()
        showResultNotification(context)
    }

    /**
     * Called only from the listener's onSuccess; cancelling removes the progress notification for
     * this transaction.
     */
    fun showSuccess(context: Context) {
        Toast.makeText(context, R.string.mark_as_read_transaction_success_message, Toast.LENGTH_LONG).show()
        cancelNotification(context)
    }
}
