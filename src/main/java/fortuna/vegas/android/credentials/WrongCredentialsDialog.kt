/*
 * Shows a non-cancelable dialog whose title, message and button label come from the argument
 * Bundle passed to newInstance. onCreateView copies the three strings into fields. onViewCreated
 * writes them into the inflated views and makes the button dismiss the dialog. onStart stretches
 * the window to full width. With back press and outside taps disabled, the button is the only way
 * the user can close it.
 */
package fortuna.vegas.android.credentials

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

class WrongCredentialsDialog : DialogFragment() {

    /**
     * Filled from the "dialog_title", "dialog_message" and "dialog_button" argument keys; a
     * missing key leaves null, which shows as empty text.
     */
    private var dialogTitle: String? = null
    private var dialogMessage: String? = null
    private var dialogButton: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            dialogTitle = it.getString("dialog_title")
            dialogMessage = it.getString("dialog_message")
            dialogButton = it.getString("dialog_button")
        }
        return inflater.inflate(R.layout.wrong_credientals_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window
            ?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<Button>(ResourceIds.btnOk).setOnClickListener {
            dismiss()
        }
        setTexts()
    }

    /**
     * Must run after the view exists, because requireView throws until onCreateView has returned
     * one.
     */
    private fun setTexts() {
        requireView().findViewById<TextView>(ResourceIds.dialog_title).text = dialogTitle
        requireView().findViewById<TextView>(ResourceIds.content).text = dialogMessage
        requireView().findViewById<Button>(ResourceIds.btnOk).text = dialogButton
    }

    companion object {
        fun newInstance(args: Bundle): WrongCredentialsDialog {
            val dialog = WrongCredentialsDialog()
            dialog.isCancelable = false
            dialog.arguments = args
            return dialog
        }
    }

}
