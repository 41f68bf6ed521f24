/*
 * Shows an error-style screen that asks whether to keep existing instances during activation, and
 * sends that choice to the view model. The top button submits false and the bottom button submits
 * true, both through submitActivation, and rapid repeat taps are dropped. The view model then
 * drives the screen through the UserInputView callbacks. showProgress and hideProgress wrap the
 * request in a spinner that cannot be cancelled. The result opens ActivationFailedActivity,
 * NetworkErrorActivity, HomeActivity or ChoosePinActivity, and onCreate registers this activity as
 * the view through setModelView.
 */
package com.zallador.idport.activation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.zallador.idport.base.BaseErrorActivity
import com.zallador.idport.error.NetworkErrorActivity
import com.zallador.idport.main.HomeActivity
import com.zallador.sensitiveuserinputview.SecureString
import app.auth.SpocUtils
import app.activation.UserInputViewModel
import app.view.UserInputView
import com.zallador.idport.R

class KeepInstancesActivity : BaseErrorActivity<UserInputView, UserInputViewModel>(), UserInputView {

    /**
     * Holds the dialog that showProgress creates so that hideProgress can dismiss it later; it
     * stays null until the first showProgress call.
     */
    private var progressDialog: MaterialDialog? = null

    companion object IntentFactory {
        fun createIntent(context: Context): Intent {
            val i = Intent(context, KeepInstancesActivity::class.java)
            SpocUtils.withClearTaskFlags(i)
            return i
        }

        fun createIntentWithInput(
            context: Context,
            input: SecureString,
        ): Intent {
            val i = Intent(context, KeepInstancesActivity::class.java)
            val b = Bundle()
            // The input is stored as a Parcelable under the "userinput" key, so any reader must
            // use that exact key and type.
            b.putParcelable("userinput", input)
            i.putExtras(b)
            SpocUtils.withClearTaskFlags(i)

            return i
        }
    }

    private fun onRetryClicked(
        activity: KeepInstancesActivity,
        view: View,
    ) {
        // Ignore clicks that follow the previous one within 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return
        }
        // The timestamp is only updated for accepted clicks. With taps 500 ms apart, the tap at 0
        // ms counts, the one at 500 ms is dropped and the one at 1000 ms counts.
        lastClickTime = SystemClock.elapsedRealtime()
        activity.submitActivation(true)
    }

    private fun onCancelClicked(
        activity: KeepInstancesActivity,
        view: View,
    ) {
        // Ignore clicks that follow the previous one within 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return
        }
        // Both buttons share lastClickTime, so a tap on one button within 800 ms of an accepted
        // tap on the other is ignored too.
        lastClickTime = SystemClock.elapsedRealtime()
        activity.submitActivation(false)
    }

    override fun titleText(): Int = R.string.keep_instances_title

    override fun descriptionText(): Int = R.string.keep_instances_description

    override fun topButtonText(): Int = R.string.keep_instances_top_button

    override fun bottomButtonText(): Int = R.string.keep_instances_bottom_button

    /**
     * The top button declines (false) and the bottom button retries (true); swapping these
     * listeners would invert the choice sent to the view model.
     */
    override fun topClickListener(): View.OnClickListener =
            View.OnClickListener { view ->
                onCancelClicked(this@KeepInstancesActivity, view)
            }

    override fun bottomClickListener(): View.OnClickListener =
            View.OnClickListener { view ->
                onRetryClicked(this@KeepInstancesActivity, view)
            }

    override fun getErrorCode(): String = "A32"

    override fun mainImageResource(): Int = R.drawable.img_keep_instances

    override fun showError() {
        startActivity(ActivationFailedActivity.createIntent(context))
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    override fun showNetworkError() {
        startActivity(NetworkErrorActivity.createIntent(context))
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * The dialog is not cancelable, so the user cannot dismiss the spinner by tapping outside it
     * or pressing back; it closes through hideProgress.
     */
    override fun showProgress() {
        val builder = MaterialDialog.Builder(context)
        builder.progress(true, 0)
        builder.cancelable(false)
        builder.widgetColor(dialogAccentColor)
        builder.content(R.string.keep_instances_dialog_message)

        progressDialog = builder.show()
    }

    /**
     * Checks isShowing first, so a call with no visible dialog does nothing; the reference is kept
     * after dismissal.
     */
    override fun hideProgress() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    override fun showSuccess4() {
        startActivity(HomeActivity.createFirstRunIntent(context))
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    override fun showKeepInstancesDialog(keepInstances: Boolean) {
        startActivity(ChoosePinActivity.createIntent(context, keepInstances))
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModelView(this)
    }

    /**
     * Sends the choice along with this activity's context; results come back through the view
     * callbacks above.
     */
    private fun submitActivation(keepInstances: Boolean) {
        val viewModel = viewModel
        viewModel.sendKeepInstances(context, keepInstances)
    }
}
