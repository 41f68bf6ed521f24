/*
 * Drives a view that finishes a transaction using user input passed in through the creation
 * arguments. onCreate must run before sendKeepInstances. That call sends the keepInstances choice
 * with the input as PIN authentication, shows progress, and reports success or error to the view.
 * The input is held only until one send starts; after that, later calls show the keep-instances
 * dialog instead.
 */
package app.activation

import android.content.Context
import android.os.Bundle
import app.account.AccountApi
import app.auth.AuthFlow
import callback.SecureInputStep
import auth.CmPinAuthentication
import app.security2.SdkException as AsyncException
import app.view.UserInputView
import com.zallador.idport.base.viewmodel.SimpleViewModel
import com.zallador.sensitiveuserinputview.SecureString
import java.nio.charset.StandardCharsets
import org.json.JSONObject
import timber.log.Timber

class UserInputViewModel : SimpleViewModel<UserInputView>() {

    /**
     * Set only from the "userinput" argument. It is null when that argument is absent, and reset
     * to null once a send consumes it.
     */
    private var userInput : SecureString? = null

    override fun onCreate(arguments: Bundle?, savedInstanceState: Bundle?) {
        super.onCreate(arguments, savedInstanceState)

        userInput = arguments?.getParcelable("userinput")
    }

    override fun handleCustomErrorCode(exception: AsyncException) {
        viewOptional.showError()
    }

    override fun handleNetworkException() {
        viewOptional.showNetworkError()
    }

    fun sendKeepInstances(context: Context, keepInstances: Boolean) {
        if (userInput != null) {
            try {
                startProgress()
                // A Kotlin Boolean prints as true or false, so this always parses, e.g.
                // {"keepInstances": true}.
                val requestJson = JSONObject("{\"keepInstances\": $keepInstances}")
                val accountApi = AccountApi.getInstance(context)
                // The input is encoded to UTF-8 bytes for the authentication object first, and
                // only then cleared and dropped, so the secret is not kept in the view model.
                AuthFlow.finishTransaction(
                    accountApi, requestJson,
                    CmPinAuthentication(userInput!!.encode(StandardCharsets.UTF_8)).also { userInput!!.clear(); userInput = null },
                    object : SecureInputStep {
                        // Failure callback: progress stops before the error shows, so the view
                        // never shows both at once.
                        override fun onStep(e: AsyncException) {
                            Timber.w("onFinishFailure")
                            Timber.e(e)

                            stopProgress()
                            viewOptional.showError()
                        }

                        override fun onComplete() {
                            Timber.d("onFinishSuccess")
                            AuthFlow.requestFcmToken(context)

                            stopProgress()
                            viewOptional.showSuccess4()
                        }
                    }
                )
            } catch (e: Exception) {
                // Exceptions thrown while building or starting the request end the same way as a
                // failed step.
                Timber.e(e)
                stopProgress()
                viewOptional.showError()
            }
        } else {
            viewOptional.showKeepInstancesDialog(keepInstances)
        }
    }
}
