/*
 * Runs the change-password form: it fills translated labels, sends the three field texts to the
 * view model on submit, and turns each value of the view model's resultState into a field error or
 * a result dialog. Host navigation is switched off once the view exists and back on in onDestroy.
 * bindLabels, setupSubmitListener and observeState all use requireView, so they can only run after
 * onCreateView has returned a view. The listener set here is not called by this fragment; it is
 * handed on to the result dialog.
 */
package fortuna.vegas.android.changepassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.ResourceIds
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangePasswordDialog : BaseGameFragment() {

    private val viewModel: ChangePasswordViewModel by viewModel()
    /**
     * Only read in showResultDialog, so it must be set before a result arrives to reach the result
     * dialog.
     */
    private var listener: PasswordChangeListener? = null

    /**
     * The dialog receives the listener when it is created, so a later call here does not change a
     * dialog that is already shown.
     */
    fun setPasswordChangeListener(listener: PasswordChangeListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        (this.activity as? NavigationHostCallbacks)?.setNavigationEnabled(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (this.activity as? NavigationHostCallbacks)?.setNavigationEnabled(false)
        this.bindLabels()
        this.setupSubmitListener()
        this.observeState()
    }

    /**
     * The title goes through the host activity, while the description, hints and button text are
     * set directly on views from translation keys.
     */
    private fun bindLabels() {
        (this.activity as? NavigationHostCallbacks)?.let {
            it.setScreenTitle(TranslationManager.translate("changepassword.form.title"))
        }
        this.requireView().findViewById<TextView>(ResourceIds.txtDescription).text = TranslationManager.translate("changepassword.form.description")
        this.requireView().findViewById<TextInputEditText>(ResourceIds.currentPassword).hint = TranslationManager.translate("changepassword.form.current.password.hint")
        this.requireView().findViewById<TextInputEditText>(ResourceIds.newPassword).hint = TranslationManager.translate("changepassword.form.new.password.hint")
        this.requireView().findViewById<TextInputEditText>(ResourceIds.confirmNewPassword).hint = TranslationManager.translate("changepassword.form.confirm.new.password.hint")
        this.requireView().findViewById<Button>(ResourceIds.btnChangePassword).text = TranslationManager.translate("changepassword.form.change.password")
    }

    private fun setupSubmitListener() {
        // No input is checked here; the view model reports problems through resultState. The
        // progress bar shown here is hidden again when any result reaches the observer.
        this.requireView().findViewById<Button>(ResourceIds.btnChangePassword).setOnClickListener {
            this.requireView().findViewById<ContentLoadingProgressBar>(ResourceIds.loginProgressBar).visibility = View.VISIBLE
            this.viewModel.changePassword(
                this.requireView().findViewById<TextInputEditText>(ResourceIds.currentPassword).text.toString(),
                this.requireView().findViewById<TextInputEditText>(ResourceIds.newPassword).text.toString(),
                this.requireView().findViewById<TextInputEditText>(ResourceIds.confirmNewPassword).text.toString()
            )
        }
    }

    private fun observeState() {
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. Each
        // emission clears all errors first, so only one error is shown at a time. For example,
        // NEW_LENGTH arriving after OLD_PASSWORD removes the current-password error and puts the
        // new-password error in its place.
        this.viewModel.resultState.observe(this.viewLifecycleOwner, {
            this.clearFormErrors()
            when (it) {
                PasswordChangeError.OLD_PASSWORD -> {
                    this.requireView().findViewById<TextInputLayout>(ResourceIds.currentPasswordLayout).error = TranslationManager.translate("changepassword.form.old.password.empty")
                }

                PasswordChangeError.NEW_PASSWORD -> {
                    this.requireView().findViewById<TextInputLayout>(ResourceIds.newPasswordLayout).error = TranslationManager.translate("changepassword.form.new.password.empty")
                }

                PasswordChangeError.NEW_LENGTH -> {
                    this.requireView().findViewById<TextInputLayout>(ResourceIds.newPasswordLayout).error = TranslationManager.translate("changepassword.form.new.password.short")
                }

                PasswordChangeError.NEW_INVALID -> {
                    this.requireView().findViewById<TextInputLayout>(ResourceIds.newPasswordLayout).error = TranslationManager.translate("changepassword.form.new.password.characters")
                }

                PasswordChangeError.NEW_CONFIRM -> {
                    this.requireView().findViewById<TextInputLayout>(ResourceIds.confirmNewPasswordLayout).error = TranslationManager.translate("changepassword.form.confirm.password.empty")
                }

                PasswordChangeError.CONFIRM_INVALID -> {
                    this.requireView().findViewById<TextInputLayout>(ResourceIds.confirmNewPasswordLayout).error = TranslationManager.translate("changepassword.form.new.confirm.password.different")
                }

                PasswordChangeError.SUCCESS -> {
                    this.showResultDialog(TranslationManager.translate("change.password.dialog.content.success"), true)
                }

                PasswordChangeError.FAILURE -> {
                    this.showResultDialog(TranslationManager.translate("change.password.dialog.content.fail"), false)
                }

                else -> {
                }
            }
        })
    }

    /**
     * Also hides the progress bar, so every result, including an error, ends the loading state.
     */
    private fun clearFormErrors() {
        this.requireView().findViewById<ContentLoadingProgressBar>(ResourceIds.loginProgressBar).visibility = View.GONE
        this.requireView().findViewById<TextInputLayout>(ResourceIds.currentPasswordLayout).error = null
        this.requireView().findViewById<TextInputLayout>(ResourceIds.newPasswordLayout).error = null
        this.requireView().findViewById<TextInputLayout>(ResourceIds.confirmNewPasswordLayout).error = null
    }

    /**
     * actionVisible is true only for SUCCESS. The new password passed to the dialog is the field
     * text at the moment the result arrives.
     */
    private fun showResultDialog(message: String, actionVisible: Boolean) {
        // The !! requires the fragment to be attached when a result arrives.
        AnalyticsLogger.setCollectionEnabled(this.context!!, true)
        val newPassword = this.requireView().findViewById<TextInputEditText>(ResourceIds.newPassword).text.toString()
        val dialog = ChangePasswordResultDialog.newInstance(message, actionVisible, newPassword)
        // The result dialog gets the listener that is current now.
        dialog.listener = this.listener
        dialog.show(this.parentFragmentManager, "")
        // Shown once: a view created again (rotation, back stack) is not handed this result again.
        this.viewModel.resultState.value = null
        // Hides the progress bar directly as well.
        this.requireView().findViewById<ContentLoadingProgressBar>(ResourceIds.loginProgressBar).visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object ChangePasswordFragmentFactory {

        /**
         * The arguments bundle is empty; no options are passed to this screen.
         */
        fun newInstance(): ChangePasswordDialog {
            val dialog = ChangePasswordDialog()
            val args = Bundle()
            dialog.arguments = args
            return dialog
        }
    }
}
