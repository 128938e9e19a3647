/*
 * Shows a dialog that cannot be cancelled and whose only action closes the host activity.
 * onCreateView inflates the layout. onViewCreated then makes the window background transparent,
 * wires the close button and fills the title, message and button texts from TranslationManager.
 * onStart stretches the window to full width.
 */
package fortuna.vegas.android.geolocation

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.utils.translations.TranslationManager

class GeolocationDialog : DialogFragment(){

    /**
     * Must run only after onCreateView has returned a view, because requireView throws before
     * that; each translation key fills one view of the inflated layout.
     */
    private fun setLocalizedTexts(){
        val tvTitle = requireView().findViewById<TextView>(fortuna.vegas.android.R.id.title)
        tvTitle.text = TranslationManager.translate("geolocation.title")
        val tvMessage = requireView().findViewById<TextView>(fortuna.vegas.android.R.id.message)
        tvMessage.text = TranslationManager.translate("geolocation.message")

        val btCloseApp = requireView().findViewById<Button>(fortuna.vegas.android.R.id.btnClose)
        btCloseApp.text = TranslationManager.translate("geolocation.close")
    }

    companion object {

        /**
         * With isCancelable false, back presses and outside taps do not dismiss the dialog, so the
         * close button is the only way out; the bundle carries no arguments.
         */
        fun newInstance() = GeolocationDialog().apply {
            val bundle = Bundle().apply { }
            isCancelable = false
            arguments = bundle
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_geolocation, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Runs in onStart, once the dialog's window exists; width fills the screen while height
        // follows the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT));

        val btCloseApp = requireView().findViewById<Button>(fortuna.vegas.android.R.id.btnClose)
        // Finishes the whole host activity rather than dismissing only the dialog; nothing happens
        // if the fragment is detached and activity is null.
        btCloseApp.setOnClickListener {
            activity?.finish()
        }

        setLocalizedTexts()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
