/*
 * Lets the user tap an NFC card, either to store the card's id (activation) or to approve an
 * online transaction with it; the "process" extra read in onCreate chooses the flow. While the
 * activity is resumed, foreground dispatch sends discovered tags back to this same single-top
 * instance. onNewIntent turns the tag id into a hex string and hands it on, either to activateTag
 * or to the view model. The TransactionProgressView callbacks, registered through setModelView,
 * show or hide a blocking progress dialog, report errors, start the approval or finish with a
 * result code. The processing flag is shared by those callbacks and onNewIntent, so a second tag
 * is ignored while one is still being handled.
 */
package com.zallador.idport.transaction.nfc

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcF
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.approval.TransactionApprovalViewModel
import app.approval.ui.TransactionProgressView
import app.auth.AppPreferences
import app.auth.SpocUtils
import app.security2.SdkUtils
import app.spoc.settings.ConfigAssetReaderFactory
import app.spoc.settings.ConfigClient
import com.afollestad.materialdialogs.MaterialDialog
import com.zallador.idport.R
import com.zallador.idport.base.ServerCallActivity
import com.zallador.idport.error.NetworkErrorActivity
import com.zallador.idport.transaction.models.OnlineTransaction
import com.zallador.sensitiveuserinputview.SecureString
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import auth.AuthCallback
import auth.CmPinAuthentication
import Outcomes.Either
import app.resource.ViewIds
import java.nio.charset.StandardCharsets
import timber.log.Timber

class AttachNfcCardActivity : ServerCallActivity<TransactionProgressView, TransactionApprovalViewModel>(), TransactionProgressView {
    // input params
    private var cmAuth: AuthCallback? = null
    private var transaction: OnlineTransaction? = null
    /**
     * onNewIntent tests only for ACTIVATION_PROCESS, so any other value follows the transaction
     * path.
     */
    private var process: String? = null // "activation" | "transaction";

    /**
     * Null when the device has no NFC adapter; the ?. calls in onPause and onResume then skip
     * foreground dispatch entirely.
     */
    private var nfcAdapter: NfcAdapter? = null
    private var progressDialog: MaterialDialog? = null
    // set while a scanned tag is handled, further tags are ignored meanwhile
    private var processing = false

    /**
     * Replaces the fill colour of named layers in the Lottie animation, each callback returning
     * one fixed colour: animColor1 paints FE_color and Token_color, animColor2 paints BE_color,
     * animColor3 paints the outlines, NFC and Checkmark, and animColor4 paints both phone case
     * shapes. A key path that names no layer in the animation changes nothing.
     */
    private fun setupAnimationColors(animColor1: Int, animColor2: Int, animColor3: Int, animColor4: Int) {
        findViewById<LottieAnimationView>(ViewIds.lottieNfcAnim)
                .addValueCallback(KeyPath("Phone_outlines", "Group 2", "Fill 1"), LottieProperty.COLOR) { animColor3 }
        findViewById<LottieAnimationView>(ViewIds.lottieNfcAnim)
                .addValueCallback(KeyPath("Checkmark", "Group 1", "Fill 1"), LottieProperty.COLOR) { animColor3 }
        findViewById<LottieAnimationView>(ViewIds.lottieNfcAnim)
                .addValueCallback(KeyPath("FE_color", "Group 1", "Fill 1"), LottieProperty.COLOR) { animColor1 }
        findViewById<LottieAnimationView>(ViewIds.lottieNfcAnim)
                .addValueCallback(KeyPath("NFC", "Group 1", "Fill 1"), LottieProperty.COLOR) { animColor3 }
        findViewById<LottieAnimationView>(ViewIds.lottieNfcAnim)
                .addValueCallback(KeyPath("Phone_background_case", "Shape 1", "Fill 1"), LottieProperty.COLOR) { animColor4 }
        findViewById<LottieAnimationView>(ViewIds.lottieNfcAnim)
                .addValueCallback(KeyPath("Phone_background_case", "Shape 2", "Fill 1"), LottieProperty.COLOR) { animColor4 }
        findViewById<LottieAnimationView>(ViewIds.lottieNfcAnim)
                .addValueCallback(KeyPath("BE_color", "Rectangle 1", "Fill 1"), LottieProperty.COLOR) { animColor2 }
        findViewById<LottieAnimationView>(ViewIds.lottieNfcAnim)
                .addValueCallback(KeyPath("Token_outlines", "Group 1", "Fill 1"), LottieProperty.COLOR) { animColor3 }
        findViewById<LottieAnimationView>(ViewIds.lottieNfcAnim)
                .addValueCallback(KeyPath("Token_color", "Group 2", "Fill 1"), LottieProperty.COLOR) { animColor1 }
    }

    /**
     * Colours the screen from the config of preferences.tmpDomain, and is called from both
     * onCreate and onPause; if there is no config or no client, the layout keeps its default
     * colours.
     */
    private fun applyTheme() {
        try {
            // ConfigClient.create returns an Either; a Left logs and returns before any view is
            // touched.
            val configClient = when (val spocConfigResult = ConfigClient.create(context)) {
                is Either.Left -> {
                    Timber.e("Failed to create SpocManager instance.")
                    return
                }
                is Either.Right -> spocConfigResult.value
            }
            val preferences = AppPreferences.getInstance(context)
            val domain = preferences.tmpDomain
            val spocConfig = configClient.getConfig(domain)
            if (spocConfig == null) {
                Timber.e("SpocConfig not found for domain: $domain")
                return
            }
            val assetReader = ConfigAssetReaderFactory.createReader(spocConfig)

            val bgColor: Int
            val statusBarColor: Int
            val txtNfcTItleColor: Int
            val txtNfcSubTextColor: Int
            val animColor1: Int
            val animColor2: Int
            val animColor3: Int
            val animColor4: Int

            // With dark mode allowed, every key gets the "dark." prefix, for example the
            // background comes from "dark.activity.bg" instead of "activity.bg"; the four
            // animation colours come from keys color3 to color6.
            if (preferences.isAllowDarkMode) {
                bgColor = assetReader.getColor("dark.activity.bg")
                statusBarColor = assetReader.getColor("dark.main.statusbar.bg")
                txtNfcTItleColor = assetReader.getColor("dark.activity.title")
                txtNfcSubTextColor = assetReader.getColor("dark.activity.text")
                animColor1 = assetReader.getColor("dark.animation.color3")
                animColor2 = assetReader.getColor("dark.animation.color4")
                animColor3 = assetReader.getColor("dark.animation.color5")
                animColor4 = assetReader.getColor("dark.animation.color6")
            } else {
                bgColor = assetReader.getColor("activity.bg")
                statusBarColor = assetReader.getColor("main.statusbar.bg")
                txtNfcTItleColor = assetReader.getColor("activity.title")
                txtNfcSubTextColor = assetReader.getColor("activity.text")
                animColor1 = assetReader.getColor("animation.color3")
                animColor2 = assetReader.getColor("animation.color4")
                animColor3 = assetReader.getColor("animation.color5")
                animColor4 = assetReader.getColor("animation.color6")
            }

            findViewById<CoordinatorLayout>(ViewIds.coordinatorRootView).setBackgroundColor(bgColor)
            SpocUtils.setStatusBarColor(this, statusBarColor)

            findViewById<TextView>(ViewIds.txtNfcTitle).setTextColor(txtNfcTItleColor)
            findViewById<TextView>(ViewIds.txtNfcSubText).setTextColor(txtNfcSubTextColor)
            // LottieAnim colors
            setupAnimationColors(animColor1, animColor2, animColor3, animColor4)
        } catch (e: Exception) {
            // Any exception from reading colours or finding views is only logged, so theming never
            // stops the activity.
            Timber.e(e)
        }
    }

    /**
     * Sets processing before the dialog appears, so onNewIntent drops tags while it is shown; the
     * dialog cannot be cancelled, so only hideProgress removes it.
     */
    override fun showProgress() {
        processing = true
        progressDialog = MaterialDialog.Builder(context)
                .progress(true, 0)
                .cancelable(false)
                .content(getString(R.string.pls_wait))
                .show()
    }

    override fun showNetworkError() {
        startActivity(NetworkErrorActivity.createIntent(context))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun getErrorCode() = ERROR_CODE

    /**
     * Starts the approval with the transaction and pin authentication; both are force-unwrapped,
     * so this needs the transaction flow's extras.
     */
    override fun showLoading() {
        viewModel.approveTransaction(context, cmAuth!!, transaction!!)
    }

    /**
     * Clearing processing here lets the next scanned tag be handled.
     */
    override fun hideProgress() {
        processing = false
        progressDialog?.dismiss()
    }

    /**
     * Confirm clears processing so the user can scan again; Cancel returns RESULT_CANCELED to the
     * caller and closes the screen.
     */
    override fun showError() {
        MaterialDialog.Builder(context)
                .title(getString(R.string.nfc_error_activity_title))
                .content(getString(R.string.nfc_error_activity_message))
                .positiveText(getString(R.string.confirm))
                .onPositive { _, _ -> processing = false }
                .negativeText(getString(R.string.cancel))
                .onNegative { _, _ ->
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                .show()
    }

    override fun dismiss() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The given id becomes the activity's result code, so the caller receives it instead of
     * RESULT_OK or RESULT_CANCELED.
     */
    override fun showMessage(id: Int) {
        setResult(id)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing process extra, or a missing transaction in the transaction flow, throws
        // IllegalStateException before the layout is set.
        process = intent.getStringExtra(PROCESS_INTENT_KEY)
                ?: throw IllegalStateException("field $PROCESS_INTENT_KEY missing in Intent")
        if (process == TRANSACTION_PROCESS) {
            transaction = intent.getParcelableExtra<OnlineTransaction>(TRANSACTION_INTENT_KEY)
                    ?: throw IllegalStateException("field $TRANSACTION_INTENT_KEY missing in Intent")
            // Without the pin bytes cmAuth stays null.
            if (intent.getByteArrayExtra(CM_AUTH_INTENT_KEY) != null) {
                val cmPinAuth: AuthCallback = CmPinAuthentication(intent.getByteArrayExtra(CM_AUTH_INTENT_KEY))
                cmAuth = cmPinAuth
            }
        }
        setContentView(R.layout.activity_attach_nfc)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbarConnectCard))
        if (supportActionBar != null) {
            supportActionBar!!.title = null
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        // enable NFC support
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        setModelView(this)

        // Runs after setContentView, because applyTheme looks up views in this layout.
        applyTheme()
    }

    override fun onNewIntent(intent: Intent?) {
        // The flag is checked and set before any other work, so tags that arrive while one is
        // being handled are dropped, not queued.
        if (processing) return
        processing = true
        super.onNewIntent(intent)
        Timber.d("New intent")
        // All three NFC discovery actions are accepted, although onResume registers a filter only
        // for ACTION_TAG_DISCOVERED.
        if (intent != null && (NfcAdapter.ACTION_NDEF_DISCOVERED == intent.action || NfcAdapter.ACTION_TAG_DISCOVERED == intent.action || NfcAdapter.ACTION_TECH_DISCOVERED == intent.action)) {
            Timber.d("New NFC intent")
            val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            val id = SdkUtils.bytesToHex(tag?.id)
            // Activation stores the id and finishes at once; the transaction flow hands the id to
            // the view model, which drives the progress callbacks.
            if (process == ACTIVATION_PROCESS) activateTag(id) else processTransactionTag(id)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Foreground dispatch has to be turned off before the activity leaves the foreground; onResume
     * turns it on again.
     */
    override fun onPause() {
        super.onPause()
        nfcAdapter?.disableForegroundDispatch((this))

        applyTheme()
    }

    /**
     * Registers foreground dispatch on every resume, so that while this screen is visible, tags go
     * to this activity instead of other apps.
     */
    override fun onResume() {
        super.onResume()
        val intent = Intent((this), javaClass)
        // SINGLE_TOP delivers the tag intent to onNewIntent of this instance instead of starting a
        // new activity.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // A mutable PendingIntent lets the system add the tag extras when it fires.
        val pendingIntent = PendingIntent.getActivity((this), 0, intent, PendingIntent.FLAG_MUTABLE)
        val filters = arrayOfNulls<IntentFilter>(1)
        filters[0] = IntentFilter().also {
            it.addAction(NfcAdapter.ACTION_TAG_DISCOVERED)
        }
        filters[0]?.addCategory(Intent.CATEGORY_DEFAULT)
        // The filter matches ACTION_TAG_DISCOVERED with the default category, and the tech list
        // names only NfcF.
        nfcAdapter?.enableForegroundDispatch((this), pendingIntent, filters, arrayOf(arrayOf(NfcF::class.java.name)))
    }

    private fun processTransactionTag(tagid: String) {
        viewModel.handleTagScan(context, tagid)
    }

    /**
     * Reports RESULT_OK right after asking the view model to save the id, without waiting for any
     * callback.
     */
    private fun activateTag(tagid: String) {
        viewModel.saveTagId(context, tagid)
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Returned by getErrorCode for the base class's error handling.
         */
        private const val ERROR_CODE = "nfc_attach"
        private const val PROCESS_INTENT_KEY = "process"
        private const val TRANSACTION_INTENT_KEY = "trx"
        private const val CM_AUTH_INTENT_KEY = "cmAuth"
        private const val ACTIVATION_PROCESS = "activation"
        private const val TRANSACTION_PROCESS = "transaction"

        /**
         * Builds an intent with only the activation process, so onCreate reads no transaction or
         * pin.
         */
        fun createActivationIntent(context: Context): Intent {
            val intent = Intent(context, AttachNfcCardActivity::class.java)
            intent.putExtra(PROCESS_INTENT_KEY, ACTIVATION_PROCESS)
            return intent
        }

        /**
         * The pin is encoded to UTF-8 bytes in the extra, and onCreate turns those bytes back into
         * a CmPinAuthentication.
         */
        fun createTransactionIntent(context: Context, onlineTransaction: OnlineTransaction, inputPin: SecureString): Intent {
            val intent = Intent(context, AttachNfcCardActivity::class.java)
            intent.putExtra(PROCESS_INTENT_KEY, TRANSACTION_PROCESS)
            intent.putExtra(TRANSACTION_INTENT_KEY, onlineTransaction)
            intent.putExtra(CM_AUTH_INTENT_KEY, inputPin.encode(StandardCharsets.UTF_8))
            return intent
        }
    }
}
