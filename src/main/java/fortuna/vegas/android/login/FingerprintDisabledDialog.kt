/*
 * A purely informational dialog fragment. newInstance takes no arguments, and onCreateDialog
 * builds a platform AlertDialog with a translated title, a fixed message and a single OK button.
 */
package fortuna.vegas.android.login

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.utils.translations.TranslationManager

/**
 * Shown instead of the fingerprint prompt when the device cannot check a fingerprint.
 */
class FingerprintDisabledDialog : DialogFragment() {

    companion object {
        fun newInstance() = FingerprintDisabledDialog()
    }

    /**
     * The title is looked up through TranslationManager each time the dialog is built, while the
     * message is a string resource. The null listener on OK leaves dismissal to the dialog itself.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(TranslationManager.translate("biometric.login.title"))
        .setMessage(R.string.fingerprint_disabled_message)
        .setPositiveButton(android.R.string.ok, null)
        .create()
}
