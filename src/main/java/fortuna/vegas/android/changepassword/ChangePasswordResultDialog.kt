/*
 * Shows a message dialog whose title and OK label come from TranslationManager and whose body text
 * comes from the arguments set by newInstance. newInstance stores the text, the listener flag and
 * the new password in a Bundle under fixed keys, and onViewCreated reads them back under the same
 * keys. Pressing OK may hand the stored password to listener and then always dismisses. The caller
 * sets listener after newInstance, and it must be set before OK is pressed for the callback to
 * reach anyone.
 */
package fortuna.vegas.android.changepassword

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import fortuna.vegas.android.ResourceIds
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.utils.translations.TranslationManager

class ChangePasswordResultDialog : DialogFragment() {

    /**
     * Held only in this field and not in arguments, so an instance recreated from arguments starts
     * with null.
     */
    var listener: PasswordChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the DialogFragment places the inflated view in its own
        // window.
        return inflater.inflate(R.layout.change_password_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes the window background transparent so that only the inflated layout is drawn.
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requireView is valid here because onViewCreated runs after onCreateView has returned the
        // view.
        this.requireView().findViewById<Button>(ResourceIds.btnOk).setOnClickListener {
            // The listener fires only when the dialog was built with actionVisible true. A missing
            // password argument is passed on as an empty string.
            if (this.arguments?.getBoolean("set_listener_key", false) == true) {
                this.listener?.onPasswordConfirmed(this.arguments?.getString("new_password") ?: "")
            }
            // Dismisses in both cases, so OK closes the dialog even when nothing is notified.
            this.dismiss()
        }
        // A missing text argument shows empty content.
        this.populateViews(this.arguments?.getString("change_password_text") ?: "")
    }

    private fun populateViews(content: String) {
        this.requireView().findViewById<TextView>(ResourceIds.title).text = TranslationManager.translate("change.password.dialog.title")
        this.requireView().findViewById<TextView>(ResourceIds.content).text = content
        this.requireView().findViewById<Button>(ResourceIds.btnOk).text = TranslationManager.translate("change.password.dialog.ok.button")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object ChangePasswordDialogFactory {

        /**
         * actionVisible does not change any view. It only decides whether OK notifies the
         * listener.
         */
        fun newInstance(text: String, actionVisible: Boolean, newPassword: String): ChangePasswordResultDialog {
            val dialog = ChangePasswordResultDialog()
            val args = Bundle()
            // These keys must match the ones read in onViewCreated; a renamed key reads back as a
            // missing argument.
            args.putString("change_password_text", text)
            args.putBoolean("set_listener_key", actionVisible)
            args.putString("new_password", newPassword)
            dialog.arguments = args
            return dialog
        }
    }
}
