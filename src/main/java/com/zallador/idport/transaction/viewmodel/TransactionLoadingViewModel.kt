/*
 * Loads one transaction by id and moves the approval screen into the matching state. When a view
 * is bound, the code makes sure the SDK is initialized. If it is not, it fetches certificates and
 * re-initializes the SDK on an IO coroutine. It then loads a config snapshot and asks the cached
 * account for the transaction. Each outcome goes through a small routing method that acts on the
 * view if one is attached, or else sets a pending flag. onBindView replays those flags and clears
 * each one before acting on it.
 */
package com.zallador.idport.transaction.viewmodel

import app.account.TransactionCallback
import android.content.Context
import android.os.Bundle
import app.approval.ui.ApprovalScreen
import app.auth.AppPreferences
import app.auth.MissingAccountException
import app.auth.ManagerCache
import app.auth.SpocUtils
import app.auth.TalsecInitializer
import app.cmsdk.CmSdkCallbacks
import app.strings.TlsContextProvider
import com.zallador.casemobilesdk.`object`.CMTransaction
import com.zallador.idport.base.viewmodel.ErrorHandlingViewModel
import com.zallador.idport.transaction.models.OnlineTransaction
import app.core.CmsdkCore
import errors.UpdaterException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import Outcomes.Either
import app.security2.SdkException
import app.security.StorageException
import app.spoc.settings.ConfigClient
import app.spoc.settings.ConfigSnapshot
import timber.log.Timber

class TransactionLoadingViewModel : ErrorHandlingViewModel<ApprovalScreen>() {
    /**
     * Stays null when onCreate gets no arguments, which makes downloadTransaction return without
     * fetching.
     */
    private var transactionId: String? = null
    var openKeyboard = false
    private lateinit var transaction: OnlineTransaction
    /**
     * The five flags record outcomes that arrived while no view was attached, so the next
     * onBindView can apply them.
     */
    private var openNetworkErrorActivity = false
    private var openMainActivity = false
    private var openGeneralErrorActivity = false
    private var handleExpiredTransaction = false
    private var openDetailActivity = false
    /**
     * Cached result of getSpocConfig; only a non-null snapshot stops later calls from rebuilding
     * the config client.
     */
    private var spocConfig: ConfigSnapshot? = null
    private var transactionDownloading = false

    override fun onCreate(arguments: Bundle?, savedInstanceState: Bundle?) {
        super.onCreate(arguments, savedInstanceState)
        if (arguments != null) {
            transactionId = arguments.getString("transactionId")
            openKeyboard = arguments.getBoolean("openPinKeyboard")
        } else {
            // With no arguments, transactionId stays null, so the later download is skipped and
            // only this routing takes effect.
            openMainActivity()
        }
    }

    override fun onBindView(view: ApprovalScreen) {
        super.onBindView(view)
        try {
            if (!CmsdkCore.isInitialized()) {
                // The SDK has to be re-initialized with fresh certificates before the transaction can be downloaded
                val callbacks = CmSdkCallbacks()
                // Certificate fetching and SDK init run on the IO dispatcher so the main thread is
                // not blocked while they complete.
                GlobalScope.launch(Dispatchers.IO) {
                    val appPrefs = AppPreferences.getInstance(view.getContext())
                    TalsecInitializer().initializeTalsecCertificates2(view.getContext(), "case", appPrefs.tmpDomain, object : TalsecInitializer.InitializeCallback {
                                override fun onFailure(exception: UpdaterException) {
                                    Timber.e(exception)
                                    // The callback is not a suspending context, so a child
                                    // coroutine is started on Main to touch the view.
                                    this@launch.launch(Dispatchers.Main) {
                                        openGeneralFailureActivity()
                                    }
                                }

                                override fun onSuccess(talsecCertificates: TlsContextProvider) {
                                    val res = CmsdkCore.init(view.getContext(), SpocUtils.createDefaultOptions(), callbacks, mapOf(appPrefs.tmpDomain to talsecCertificates))
                                    timber.log.Timber.d("re-init cm sdk result = $res")
                                    // Any non-zero init result is treated as failure; only 0 moves
                                    // on to loading config and the transaction.
                                    if (res != 0) {
                                        this@launch.launch(Dispatchers.Main) {
                                            openGeneralFailureActivity()
                                        }
                                    } else {
                                        // The config is loaded here on the callback's thread, and
                                        // only the finished snapshot is handed over to Main.
                                        val c = getSpocConfig(view.getContext())
                                        // The certificate callback runs off the main thread, so
                                        // the view is reached on Main.
                                        this@launch.launch(Dispatchers.Main) {
                                            view.setSpocConfig(c)
                                            downloadTransaction()
                                        }
                                    }
                                }
                            })
                }
            } else {
                view.setSpocConfig(getSpocConfig(view.getContext()))
                downloadTransaction()
            }
        } catch (e: Exception) {
            Timber.e(e)
            openGeneralFailureActivity()
            return
        }
        // The replay runs right after the load is started, so in the re-init branch the download
        // has not begun yet when these flags are checked.
        if (openNetworkErrorActivity) {
            openNetworkErrorActivity = false
            openNetworkErrorActivity()
        }
        if (openMainActivity) {
            openMainActivity = false
            openMainActivity()
        }
        if (openGeneralErrorActivity) {
            openGeneralErrorActivity = false
            openGeneralFailureActivity()
        }
        if (handleExpiredTransaction) {
            handleExpiredTransaction = false
            handleExpiredTransaction()
        }
        if (openDetailActivity) {
            openDetailActivity = false
            // openDetailActivity is set only from onTransaction after transaction is assigned, so
            // the lateinit field is initialized by the time this runs.
            openTransactionDetailActivity(transaction)
        }
    }

    fun downloadTransaction() {
        // The flag is cleared in finally once fetchCardDetails returns, whether or not it threw. It
        // blocks only re-entry during that call, not while the callback is still pending.
        if (transactionDownloading) {
            return
        }
        try {
            transactionDownloading = true
            val ctx = viewOptional.getContext()
            // transactionId is set only when onCreate received arguments; without them onCreate
            // has asked for the main screen and there is nothing to fetch.
            ManagerCache.getAccount(ctx).fetchCardDetails(ctx, transactionId ?: return, object : TransactionCallback {
                override fun onTransaction(cmTransaction: CMTransaction) {
                    timber.log.Timber.d("onGetTransactionSuccess")
                    transaction = OnlineTransaction(cmTransaction)
                    // With a view attached, the parsed transaction is shown at once; otherwise it
                    // is kept and shown on the next bind.
                    openTransactionDetailActivity(transaction)
                }

                override fun onError(cmErrorResponse: SdkException) {
                    timber.log.Timber.e("onGetTransactionFailure")
                    timber.log.Timber.e(cmErrorResponse)
                    // The error is handed on with the current view's context; the two overrides at
                    // the end route SDK errors and network exceptions.
                    processErrorResponse(viewOptional.getContext(), cmErrorResponse)
                }
            })
        } catch (e: StorageException) {
            // StorageException and MissingAccountException from getting the account or starting
            // the fetch both route to openMainActivity; the first is also logged.
            Timber.e(e);
            openMainActivity()
        } catch (e: MissingAccountException) {
            openMainActivity()
        } finally {
            transactionDownloading = false
        }
    }

    fun getSpocConfig(context: Context): ConfigSnapshot? {
        if (spocConfig == null) {
            val account = ManagerCache.getAccount(context)
            // The client is configured with the account's SSL context before ConfigClient.create
            // on every uncached call.
            TalsecInitializer().configureSpocClient(account.createSslContext(context))
            val cache = AppPreferences.getInstance(context)
            val configClient = ConfigClient.create(context)
            when (configClient) {
                is Either.Left -> {
                    // Failed to get spoc manager.
                    timber.log.Timber.e("Failed to create SpocManager instance.")
                    // A failed client creation leaves spocConfig null, so the next call tries
                    // again from the start.
                    return null
                }
                is Either.Right -> {
                    // The snapshot is looked up by the same tmpDomain used as the certificate key
                    // when the SDK is re-initialized.
                    spocConfig = configClient.value.getConfig(cache.tmpDomain)
                    return spocConfig
                }
            }
        } else {
            return spocConfig
        }
    }

    /**
     * Like the other routing methods below, this acts on the view when one is attached and
     * otherwise sets a flag for onBindView to replay.
     */
    private fun handleExpiredTransaction() {
        if (view != null) {
            viewOptional.showError()
        } else {
            handleExpiredTransaction = true
        }
    }

    fun openGeneralFailureActivity() {
        if (view != null) {
            viewOptional.showLoading()
        } else {
            openGeneralErrorActivity = true
        }
    }

    private fun openMainActivity() {
        if (view != null) {
            viewOptional.hideLoading()
        } else {
            openMainActivity = true
        }
    }

    private fun openNetworkErrorActivity() {
        if (view != null) {
            viewOptional.showNetworkError()
        } else {
            openNetworkErrorActivity = true
        }
    }

    private fun openTransactionDetailActivity(transaction: OnlineTransaction) {
        if (view != null) {
            viewOptional.showTransaction(transaction)
        } else {
            openDetailActivity = true
        }
    }

    override fun handleNetworkException() {
        openNetworkErrorActivity()
    }

    override fun handleCustomErrorCode(exception: SdkException) {
        // Codes 205, 207 and 208 all go to handleExpiredTransaction; any other code, for example
        // 206, goes to openGeneralFailureActivity.
        when (exception.code) {
            205,
            207,
            208 -> handleExpiredTransaction()

            else -> openGeneralFailureActivity()
        }
    }
}
