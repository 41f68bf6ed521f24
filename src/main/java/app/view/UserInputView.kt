/*
 * Screen callbacks the input view model uses to show results and errors.
 */
package app.view

import app.view2.BaseView

interface UserInputView : BaseView {
    fun showSuccess4()
    fun showKeepInstancesDialog(keepInstances: Boolean)
    fun showError()
}
