package com.zallador.idport.transaction

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.approval.ui.ApprovalScreen
import app.auth.AppPreferences
import app.auth.SpocUtils
import app.spoc.settings.ConfigAssetReaderFactory
import app.spoc.settings.ConfigSnapshot
import com.afollestad.materialdialogs.MaterialDialog
import com.zallador.idport.LauncherActivity
import com.zallador.idport.R
import com.zallador.idport.base.ServerCallActivity
import com.zallador.idport.error.NetworkErrorActivity
import com.zallador.idport.error.TransactionFailureActivity
import com.zallador.idport.transaction.models.OnlineTransaction
import com.zallador.idport.transaction.viewmodel.TransactionLoadingViewModel
import app.resource.ViewIds
import timber.log.Timber

/**
 * Activity responsible for retrieving initial transaction data and showing the
 * [TransactionDetailActivity] or error screen if the transaction could not be retrieved.
 *
 * The activity has two possible ways of launching it:
 * * [createIntentWithPinKeyboard] - the transaction detail is asked to open the pin keyboard.
 * * [createIntent] - the transaction detail is opened without that request.
 */
class TransactionLoadingActivity : ServerCallActivity<ApprovalScreen, TransactionLoadingViewModel>(), ApprovalScreen {
    /**
     * Stays black until setSpocConfig reads the themed accent, so an error dialog shown before
     * then gets a black button.
     */
    private var accentColor = Color.BLACK

    override val appContext: Context
        get() = context

    /**
     * The layout already shows its own progress bar while loading, so no extra indicator is added
     * here.
     */
    override fun showProgress() {
        //no action here
    }

    override fun getErrorCode() = ERROR_CODE

    /**
     * This activity is not finished here, so it stays underneath the network error screen.
     */
    override fun showNetworkError() {
        startActivity(NetworkErrorActivity.createIntent(context))
        this@TransactionLoadingActivity.overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        )
    }

    /**
     * Confirming the dialog goes through hideLoading, which opens the launcher and closes this
     * screen.
     */
    override fun showError() {
        MaterialDialog.Builder(context)
            .title(R.string.error_not_loaded_transaction_title)
            .content(R.string.error_not_loaded_transaction_text)
            .positiveText(R.string.error_not_loaded_transaction_text_button)
            .positiveColor(accentColor)
            .onPositive { _, _ -> hideLoading() }
            .show()
    }

    override fun hideProgress() {
        //no action here
    }

    /**
     * Finishing keeps back navigation from returning to this loading screen.
     */
    override fun showLoading() {
        startActivity(TransactionFailureActivity.createUnexpectedIntent(context))
        this@TransactionLoadingActivity.overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        )
        this@TransactionLoadingActivity.finish()
    }

    /**
     * Finishing after starting the detail means back from the detail skips this loading screen.
     */
    override fun showTransaction(onlineTransaction: OnlineTransaction) {
        startActivity(
            TransactionDetailActivity.createOnlineIntentFromPush(
                context,
                onlineTransaction,
                viewModel.openKeyboard
            )
        )
        this@TransactionLoadingActivity.overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        )
        this@TransactionLoadingActivity.finish()
    }

    override fun hideLoading() {
        startActivity(LauncherActivity.createIntent(context))
        this@TransactionLoadingActivity.overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        )
        this@TransactionLoadingActivity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setModelView, because setSpocConfig looks up views that
        // exist only after inflation.
        setContentView(R.layout.activity_transaction_loading)
        setModelView(this)
    }

    override fun setSpocConfig(spocConfig: ConfigSnapshot?) {
        // Without a config the layout's default colors stay and accentColor stays black.
        if (spocConfig == null) {
            Timber.e("SpocConfig not found.")
            return
        }
        val assetReader = ConfigAssetReaderFactory.createReader(spocConfig)
        val preferences = AppPreferences.getInstance(appContext)
        val fontColor: Int
        val backgroundColor: Int
        val statusBarColor: Int
        // Dark mode reads the same keys with a "dark." prefix.
        if (preferences.isAllowDarkMode) {
            fontColor = assetReader.getColor("dark.transaction.header.text")
            backgroundColor = assetReader.getColor("dark.transaction.header.bg")
            accentColor = assetReader.getColor("dark.dialog.accent")
            statusBarColor = assetReader.getColor("dark.transaction.statusbar.bg")
        } else {
            fontColor = assetReader.getColor("transaction.header.text")
            backgroundColor = assetReader.getColor("transaction.header.bg")
            accentColor = assetReader.getColor("dialog.accent")
            statusBarColor = assetReader.getColor("transaction.statusbar.bg")
        }
        findViewById<ConstraintLayout>(ViewIds.constraintRootView).setBackgroundColor(backgroundColor)
        SpocUtils.setStatusBarColor(this, statusBarColor)
        // MULTIPLY tints the spinner with the header text color, so it matches the loading text.
        findViewById<ProgressBar>(ViewIds.progressTransaction).indeterminateDrawable.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY)
        findViewById<TextView>(ViewIds.txtLoading).setTextColor(fontColor)
    }

    companion object {
        private const val ERROR_CODE = "O4"
        private const val EXTRA_TRANSACTION_ID = "transactionId"
        private const val EXTRA_OPEN_KEYBOARD = "openPinKeyboard"
        /**
         * Both factories share this, so the transaction id extra is always present.
         */
        private fun buildBaseIntent(context: Context, transactionId: String): Intent {
            val intent = Intent(context, TransactionLoadingActivity::class.java)
            intent.putExtra(EXTRA_TRANSACTION_ID, transactionId)
            return intent
        }

        /**
         * Creates an intent of this activity.
         *
         * @param context       Context of the sending activity
         * @param transactionId Id of the transaction which needs to be retrieved.
         * @return An Intent to launch the activity.
         */
        fun createIntent(context: Context, transactionId: String): Intent {
            return buildBaseIntent(context, transactionId)
        }

        /**
         * Creates an intent of this activity which also requests the pin keyboard to be opened.
         *
         * @param context       Context of the sending activity
         * @param transactionId Id of the transaction which needs to be retrieved.
         * @return An Intent to launch the activity.
         */
        fun createIntentWithPinKeyboard(context: Context, transactionId: String): Intent {
            val intent = buildBaseIntent(context, transactionId)
            // Only this variant sets the flag, so createIntent leaves the extra absent.
            intent.putExtra(EXTRA_OPEN_KEYBOARD, true)
            return intent
        }
    }
}
