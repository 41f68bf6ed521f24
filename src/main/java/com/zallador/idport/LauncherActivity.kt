/*
 * Runs the startup sequence that decides which screen opens first. The CM SDK is initialized once
 * with no certificates, and the splash is optionally themed from a stored config. A background
 * coroutine then fetches one certificate set, builds an SSLContext from it and configures the
 * client with it. After that, callSpoc fetches a second set, sends a message and, whatever the
 * outcome, re-initializes the SDK with that set. Once the SDK is ready, the activity routes to
 * HomeActivity or WelcomeActivity depending on whether stored accounts exist, and it always
 * finishes itself.
 */
package com.zallador.idport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.auth.AppPreferences
import app.auth.ManagerCache
import app.auth.SpocUtils
import app.auth.TalsecInitializer
import app.auth.TalsecInitializer.InitializeCallback
import app.cmsdk.CmSdkCallbacks
import app.core.CmsdkCore
import app.security.StorageException
import app.spoc.settings.ConfigAssetReaderFactory
import app.spoc.settings.ConfigClient
import app.spoc.settings.ConfigException
import app.spoc.settings.ConfigListener
import app.strings.TalsecCertificates
import app.strings.TlsContextProvider
import com.zallador.idport.activation.WelcomeActivity
import com.zallador.idport.main.HomeActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.google.firebase.crashlytics.FirebaseCrashlytics
import errors.UpdaterException
import storage.SettingsStorage
import timber.log.Timber
import javax.net.ssl.SSLContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import Outcomes.Either.Left
import Outcomes.Either.Right

class LauncherActivity : Activity() {

    companion object {
        /**
         * NEW_TASK with CLEAR_TASK removes every activity in the existing task, so startup runs
         * from a clean back stack.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, LauncherActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK

            return intent
        }

        /**
         * Reuses the clean-task flags and adds EXIT_APP, so the relaunched activity finishes at
         * once in onCreate and leaves the task empty.
         */
        fun createExitIntent(context: Context): Intent {
            val intent = Intent(context, LauncherActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK

            intent.putExtra("EXIT_APP", true)

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Always call finish when the activity is relaunched with EXIT_APP flag
        if (intent.getBooleanExtra("EXIT_APP", false)) {
            finish()
            return
        }

        setContentView(R.layout.activity_launcher)

        // initCmSdk has already logged the error and shown a toast when it returns 1, so this only
        // needs to end the activity.
        if (initCmSdk() == 1) {
            finish()
            return
        }

        val talsecInitializer = TalsecInitializer()

        // The default context lets the client be configured right away. A context built from
        // fetched certificates replaces it later, in the background callback.
        val sslContext = SSLContext.getDefault()
        talsecInitializer.configureSpocClient(sslContext)

        val appPreferences = AppPreferences.getInstance(this)

        val currentDomain = appPreferences.tmpDomain

        // Theming happens only when both a UI config and a stored domain exist; otherwise the
        // layout keeps its default colors.
        if(appPreferences.hasUiConfig() && !currentDomain.isNullOrEmpty()) {
            val spocManager = when (val consumeResult = ConfigClient.create(this)) {
                is Right -> consumeResult.value
                is Left -> {
                    Timber.e("Failed to create SpocManager instance.")
                    finish()
                    return
                }
            }

            val spocConfig = spocManager.getConfig(currentDomain)
            // A missing config is only logged, and startup goes on with the default colors.
            if (spocConfig == null) {
                Timber.e("SpocConfig not found for domain: $currentDomain")
            } else {
                val assetReader = ConfigAssetReaderFactory.createReader(spocConfig)

                val colorBG = assetReader.getColor("welcome.bg")
                val colorBtn = assetReader.getColor("welcome.button.primary.bg")

                val parent = findViewById<View>(R.id.container) as ConstraintLayout
                parent.setBackgroundColor(colorBG)

                val btn = findViewById<TextView>(R.id.btn_start_loading)
                btn.setTextColor(colorBtn)

                val lav = findViewById<LottieAnimationView>(R.id.lav_animation)
                // The "**" key path matches every layer, so the whole animation is recolored to
                // the button color.
                lav.addValueCallback(
                    KeyPath("**"),
                    LottieProperty.COLOR
                ) { colorBtn }
            }
        }

        // The GlobalScope coroutine is not tied to the activity, so it keeps running after finish.
        // The inner launch(Dispatchers.Main) calls start child coroutines of this scope.
        GlobalScope.launch(Dispatchers.IO) {
            lateinit var spocTalsecCertificates: TalsecCertificates
            TalsecInitializer().initializeTalsecCertificates2(this@LauncherActivity, "spoc", "spoc.example", object : InitializeCallback {
                override fun onSuccess(talsecCertificates: TlsContextProvider) {
                    Timber.d("UtilsKtx().getTalsecCertificates() - SPOC - onSuccess $talsecCertificates")
                    spocTalsecCertificates = talsecCertificates

                    // A refresh failure is only logged, and an SSLContext is still built from
                    // whatever the provider holds.
                    val result = spocTalsecCertificates.refresh()
                    if (result is Left) {
                        Timber.e("UPDATE CASE trustlist FAILED!")
                        Timber.e(result.value)
                    } else {
                        Timber.d("Update CASE trustlist successful!")
                    }

                    val sslContextResult = spocTalsecCertificates.createSslContext(null)
                    if (sslContextResult is Left) {
                        sslContextResult.value.printStackTrace()
                        // The toast and finish are moved to the main thread because this callback
                        // may run off it.
                        launch(Dispatchers.Main) {
                            showErrorAndFinish()
                        }
                    } else {
                        // This cast cannot fail, because the Left case was handled just above.
                        val sslContext = (sslContextResult as Right).value
                        val talsecInitializer = TalsecInitializer()
                        talsecInitializer.configureSpocClient(sslContext)

                        // The stored domain is overwritten here, so the theming lookup on the next
                        // launch uses this domain.
                        appPreferences.tmpDomain = "idp.example"
                        callSpoc("not-activated@idp.example", "idp.example")
                    }
                }

                override fun onFailure(exception: UpdaterException) {
                    Timber.e(exception)
                    FirebaseCrashlytics.getInstance().recordException(exception)
                    // The failure is logged and recorded in Crashlytics before the activity closes
                    // with the crypto-failure toast.
                    launch(Dispatchers.Main) {
                        showErrorAndFinish()
                    }
                }
            })
        }


    }
    /**
     * Returns null only when account loading throws StorageException. In that case launchNext
     * starts nothing but still finishes.
     */
    private fun resolveStartIntent(): Intent? {
        // Get the AccountsManager to resolve what the next activity
        // should be. If there are existing accounts, send the user
        // directly to the HomeActivity. Otherwise, let them register
        // their first account.
        try {
            val manager = ManagerCache.getManager(this)
            val accounts = manager.loadAccounts()
            return if (accounts.isNotEmpty()) {
                val intent = HomeActivity.getStartIntent(this)
                // The launch intent's data URI is forwarded only to HomeActivity; WelcomeActivity
                // receives none.
                intent.data = getIntent().data
                intent
            } else {
                WelcomeActivity.getStartIntent(this)
            }
        } catch (e: StorageException) {
            // Failure initializing crypto
            Timber.e(e)
            Toast.makeText(this, R.string.init_crypto_failure, Toast.LENGTH_SHORT).show()
            return null
        }
    }

    /**
     * Returns 0 on success and 1 on every failure path, and each failure path logs and shows the
     * same crypto-failure toast. For example, a result of -7776 logs "Keystore locked" and returns
     * 1.
     */
    private fun initCmSdk(talsecCertificates: Map<String, TlsContextProvider> = emptyMap()): Int {
        try {
            val callbacks = CmSdkCallbacks()
            val options = SpocUtils.createDefaultOptions()

            val res = CmsdkCore.init(this, options, callbacks, talsecCertificates)
            // The two specific result codes only change the log text. Any other nonzero result is
            // logged with its number, such as "Another error = -3".
            if (res == -7777) {
                val err = "Keystore wiped"
                Timber.e(err)
                Toast.makeText(this, R.string.init_crypto_failure, Toast.LENGTH_LONG).show()

                return 1
            } else if (res == -7776) {
                val err = "Keystore locked"
                Timber.e(err)
                Toast.makeText(this, R.string.init_crypto_failure, Toast.LENGTH_LONG).show()

                return 1
            } else if (res != 0) {
                val err = "Another error = $res"
                Timber.e(err)
                Toast.makeText(this, R.string.init_crypto_failure, Toast.LENGTH_LONG).show()
                return 1
            }

            // Store settings are applied only after a successful init. An exception thrown here is
            // caught below and also returns 1.
            CmsdkCore.getSecureStore().setParallelTasks(false)

            CmsdkCore.getSecureStore().setStorageType(SettingsStorage.StorageType.TYPE_1)
        } catch (e: Exception) {
            val errMsg = "CM SDK init failure: " + e.message
            Timber.e(Exception(errMsg, e))
            Toast.makeText(this, R.string.init_crypto_failure, Toast.LENGTH_LONG).show()
            return 1
        }

        return 0
    }

    private fun launchNext() {
        val intent = resolveStartIntent()
        if (intent != null) {
            startActivity(intent)
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        }
        // Nothing more for us to do
        finish()
    }

    private fun showErrorAndFinish() {
        Toast.makeText(this, R.string.init_crypto_failure, Toast.LENGTH_LONG).show()
        finish()
    }

    private fun callSpoc(nickname: String, spocId: String?) {
        // Fall back to the domain part of the nickname
        val currSpocId = if (spocId.isNullOrEmpty()) {
            nickname.split("@")[1]
        } else {
            spocId
        }

        // This second fetch uses the "case" set for the chosen id, separate from the earlier set.
        TalsecInitializer().initializeTalsecCertificates2(this@LauncherActivity,"case", currSpocId, object : InitializeCallback {
            override fun onSuccess(talsecCertificates: TlsContextProvider) {
                Timber.d("UtilsKtx().getTalsecCertificates - CASE ($currSpocId) - onSuccess $talsecCertificates")
                val result = talsecCertificates.refresh()
                if (result is Left) {
                    Timber.e("UPDATE CASE trustlist FAILED!")
                    Timber.e(result.value)
                } else {
                    Timber.d("Update CASE trustlist successful!")
                }

                // All three listener outcomes do the same thing: re-initialize the SDK with this
                // id's certificates, then either continue or finish. A failed message therefore
                // does not stop startup by itself.
                SpocUtils.sendMessage(this@LauncherActivity, nickname, currSpocId, object : ConfigListener {
                    override fun onStart() {
                        Timber.d("Utils.callSPOC - onNoNewRevision")
                        if (initCmSdkFor(currSpocId, talsecCertificates) == 0) {
                            launchNext()
                        } else {
                            finish()
                        }
                    }

                    override fun onComplete() {
                        Timber.d("Utils.callSPOC - onDownloadSuccess")
                        if (initCmSdkFor(currSpocId, talsecCertificates) == 0) {
                            launchNext()
                        } else {
                            finish()
                        }
                    }

                    override fun onError(error: ConfigException) {
                        Timber.e("Utils.callSPOC - onDownloadFailure")
                        error.printStackTrace()

                        if (initCmSdkFor(currSpocId, talsecCertificates) == 0) {
                            launchNext()
                        } else {
                            finish()
                        }
                    }

                })
            }

            // A certificate failure finishes the activity without opening any next screen.
            override fun onFailure(exception: UpdaterException) {
                Timber.d("UtilsKtx().getTalsecCertificates - CASE - onFailure")
                Timber.e(exception)
                FirebaseCrashlytics.getInstance().recordException(exception)
                finish()
            }

        })
    }

    /**
     * Wraps the single provider in a one-entry map, such as "idp.example" to its provider. A
     * nonzero result from initCmSdk makes the listener finish instead of launching.
     */
    private fun initCmSdkFor(
        domain: String,
        talsecCertificates: TlsContextProvider
    ): Int {
        return initCmSdk(mapOf(domain to talsecCertificates))
    }
}
