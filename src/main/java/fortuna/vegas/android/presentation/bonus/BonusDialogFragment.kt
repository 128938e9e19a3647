/*
 * Presents a bonus offer as a non-cancelable dialog whose message is rendered from HTML with
 * clickable links, and sends the user's accept or decline choice to the shared BonusViewModel.
 * newInstance stores the message and the optional identifier in the arguments bundle, and every
 * later step reads them back from there instead of keeping fields. onViewCreated configures the
 * dialog window, renders the message, wires the buttons and then sets their translated labels.
 * onStart stretches the window to full width.
 */
package fortuna.vegas.android.presentation.bonus

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import fortuna.vegas.android.ResourceIds
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class BonusDialogFragment : DialogFragment() {
    companion object {
        /**
         * bonusIdentifier may be null: the decline button is then hidden, and neither button
         * submits a decision, both only call dismiss().
         */
        fun newInstance(
            bonusMessage: String,
            bonusIdentifier: String?
        ): BonusDialogFragment {
            val fragment = BonusDialogFragment()
            val args = Bundle()
            args.putString(BONUS_MESSAGE_KEY, bonusMessage)
            args.putString(BONUS_IDENTIFIER_KEY, bonusIdentifier)
            fragment.arguments = args
            return fragment
        }

        private const val BONUS_MESSAGE_KEY = "BonusMessage"
        private const val BONUS_IDENTIFIER_KEY = "BonusIdentifier"
    }

    /**
     * Scoped to the host activity, so a submission launched in its scope keeps running after this
     * dialog calls dismiss().
     */
    private val viewModel: BonusViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bonus_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Together with the next line, this leaves the buttons as the only way to close the
        // dialog, because back presses and taps outside are ignored.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)

        // With a transparent window background, the inflated layout's own background defines what
        // is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val sdk = Build.VERSION.SDK_INT
        val text: TextView = this.requireView().findViewById(ResourceIds.messageContent)
        val bonusMessage = arguments?.getString(BONUS_MESSAGE_KEY)
        // FROM_HTML_MODE_COMPACT exists only from API 24 (N); older versions use the deprecated
        // single-argument overload.
        if (sdk >= Build.VERSION_CODES.N) {
            text.text = Html.fromHtml(bonusMessage, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            text.text = Html.fromHtml(bonusMessage)
        }
        // Without this movement method, links parsed from the HTML would not react to taps.
        text.movementMethod = LinkMovementMethod.getInstance()

        bindButtons()
        applyButtonLabels()
    }

    private fun bindButtons() {
        val bonusIdentifier = arguments?.getString(BONUS_IDENTIFIER_KEY)
        if (bonusIdentifier == null) {
            val declineButton: Button = this.requireView().findViewById(ResourceIds.declineButton)
            declineButton.visibility = View.GONE
        }
        val declineButton: Button = this.requireView().findViewById(ResourceIds.declineButton)
        declineButton.setOnClickListener {
            // The identifier is read again at click time from the arguments, which survive
            // re-creation of the fragment.
            val identifier = arguments?.getString(BONUS_IDENTIFIER_KEY)
            identifier?.let {
                viewModel.submitBonusDecision(false, identifier)
            }
            // The dialog is dismissed on every click, whether or not a decision was submitted.
            dismiss()
        }
        val acceptButton: Button = this.requireView().findViewById(ResourceIds.acceptButton)
        acceptButton.setOnClickListener {
            val identifier = arguments?.getString(BONUS_IDENTIFIER_KEY)
            identifier?.let {
                viewModel.submitBonusDecision(true, identifier)
            }
            dismiss()
        }
    }

    private fun applyButtonLabels() {
        val declineButton: Button = this.requireView().findViewById(ResourceIds.declineButton)
        declineButton.text = TranslationManager.translate("bonus.decline")
        val acceptButton: Button = this.requireView().findViewById(ResourceIds.acceptButton)
        acceptButton.text = TranslationManager.translate("bonus.accept")
    }

    override fun onStart() {
        super.onStart()

        // Runs each time the dialog starts, making the window span the full width while the height
        // follows the content.
        this.dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
