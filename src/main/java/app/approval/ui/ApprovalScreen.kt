package app.approval.ui

import android.content.Context
import app.spoc.settings.ConfigSnapshot
import app.view2.BaseView
import com.zallador.idport.transaction.models.OnlineTransaction

/**
 * The screen that loads a transaction (from a push or a notification action) before its detail is
 * shown: TransactionLoadingActivity, driven by TransactionLoadingViewModel.
 */
interface ApprovalScreen : BaseView {

    /** The context the view model works with. */
    val appContext: Context

    fun getContext(): Context = appContext

    /** Themes the screen from the domain's config; null leaves the layout's colours. */
    fun setSpocConfig(spocConfig: ConfigSnapshot?)

    /** The transaction could not be loaded: tell the user, then leave. */
    fun showError()

    /** The transaction is not one this app can handle. */
    fun showLoading()

    /** Leaves for the launcher. */
    fun hideLoading()

    /** The transaction is loaded: show its detail. */
    fun showTransaction(onlineTransaction: OnlineTransaction)
}
