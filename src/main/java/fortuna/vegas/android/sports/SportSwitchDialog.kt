/*
 * Asks the user to confirm a sport switch and reports the user's choices to the host activity
 * through SportSwitchListener. The listener is taken from the activity in onAttach and cleared in
 * onDetach, so every callback goes through a null check. onCreateView inflates the layout, wires
 * the checkbox and both buttons, and fills all texts from TranslationManager.
 */
package fortuna.vegas.android.sports

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import fortuna.vegas.android.ResourceIds
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.utils.translations.TranslationManager

class SportSwitchDialog : DialogFragment() {
    var listener: SportSwitchListener? = null
        private set

    /**
     * Fails fast with a clearer message when the host activity does not implement
     * SportSwitchListener.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            listener = activity as SportSwitchListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement SportSwitchListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.sport_switch_dialog, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Each toggle reports its new state at once, whether or not the switch is later confirmed.
        view.findViewById<CheckBox>(ResourceIds.sportSwitchCheckbox).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                listener?.onSwitchChecked()
            } else {
                listener?.onSwitchUnchecked()
            }
        }
        // Confirmation is reported before dismiss; the cancel button below closes the dialog
        // without any callback.
        view.findViewById<Button>(ResourceIds.btnSwitch).setOnClickListener {
            listener?.onSwitchConfirmed()
            dismiss()
        }
        view.findViewById<Button>(ResourceIds.btnCancel).setOnClickListener {
            dismiss()
        }
        bindTexts(view)
        return view
    }

    /**
     * Every label is looked up by key in TranslationManager each time the view is created.
     */
    private fun bindTexts(view: View) {
        view.findViewById<TextView>(ResourceIds.sportSwitchTitle).text = TranslationManager.getTranslation("sportSwitchDialogTitle")
        view.findViewById<TextView>(ResourceIds.sportSwitchContent).text = TranslationManager.getTranslation("sportSwitchDialogContent")
        view.findViewById<CheckBox>(ResourceIds.sportSwitchCheckbox).text = TranslationManager.getTranslation("sportSwitchDialogCheckBox")
        view.findViewById<Button>(ResourceIds.btnCancel).text = TranslationManager.getTranslation("sportSwitchDialogCancelButton")
        view.findViewById<Button>(ResourceIds.btnSwitch).text = TranslationManager.getTranslation("sportSwitchDialogSwitchButton")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        /**
         * The arguments are an empty Bundle, since the dialog takes no parameters.
         */
        fun newInstance(): SportSwitchDialog {
            val dialog = SportSwitchDialog()
            val args = Bundle()

            dialog.arguments = args
            return dialog
        }
    }
}
