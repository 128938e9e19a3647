/*
 * Runs the screen where the user types a ticket id and a code to make a deposit without scanning.
 * Both text fields share one watcher that turns the deposit button on only while neither field is
 * blank. Tapping the button checks the form again, then passes the lowercased ticket id and the
 * raw code to the shared view model. The other button asks that same view model to switch to the
 * barcode screen. Every label and hint comes from the injected DepositLabels rather than from the
 * layout.
 */
package app.deposit.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.deposit.R
import deposit.logging.ScreenLogger
import deposit.model.DepositLabels
import app.deposit.state.DepositViewModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PinFragment : Fragment() {

    // Shared with the parent fragment when there is one, otherwise scoped to this fragment
    private val viewModel: DepositViewModel by sharedViewModel<DepositViewModel>(owner = { ViewModelOwner.from(parentFragment ?: this) })
    private val localization: DepositLabels by inject()
    private val analytics: ScreenLogger by inject()

    /**
     * One watcher instance is attached to both fields, so an edit in either one re-evaluates the
     * whole form.
     */
    private val emptyTextWatcher = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            // Applies the same rule as the initial setup in onViewCreated, so the button state
            // stays in step while the user types.
            requireView().findViewById<Button>(R.id.deposit).isEnabled = checkFormFilledUp()
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // Do nothing
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // Do nothing
        }
    }

    /**
     * A field counts as filled only if its text is non-null and has a non-whitespace character.
     * For example, pin "  " with code "123" gives false.
     */
    private fun checkFormFilledUp(): Boolean {
        val pin = requireView().findViewById<TextInputEditText>(R.id.pin).text?.isNotBlank() ?: false
        val code = requireView().findViewById<TextInputEditText>(R.id.code).text?.isNotBlank() ?: false
        return pin && code
    }

    private fun deposit() {
        // Checked again on submit, so the view model never receives a blank field. The toast
        // appears only while a context is attached; either way the method returns early.
        if (!checkFormFilledUp()) {
            context?.let {
                Toast.makeText(
                    it,
                    localization.formInvalidInput,
                    Toast.LENGTH_LONG
                ).show()
            }
            return
        }
        // The ticket id is lowercased but not trimmed. For example, "AB12 " is sent as "ab12 ",
        // while the code is sent exactly as typed.
        val ticketId = requireView().findViewById<TextInputEditText>(R.id.pin).text.toString().lowercase()
        val code = requireView().findViewById<TextInputEditText>(R.id.code).text.toString()
        viewModel.depositWithPin(
            ticketId,
            code
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container, as a fragment view requires. The texts are
        // then overwritten from DepositLabels.
        val v = inflater.inflate(R.layout.fragment_pin, container, false)
        v.findViewById<TextView>(R.id.title).text = localization.pinTitle
        v.findViewById<TextView>(R.id.description).text = localization.pinInfo
        v.findViewById<TextInputLayout>(R.id.pin_layout).hint = localization.ticketIdHint
        v.findViewById<TextInputLayout>(R.id.code_layout).hint = localization.codeHint
        v.findViewById<Button>(R.id.deposit).text = localization.depositButton
        v.findViewById<Button>(R.id.go_barcode).text = localization.scanButton
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen view is logged only while the fragment is attached to an activity.
        activity?.let { analytics.logPinScreen(it) }

        requireView().findViewById<Button>(R.id.deposit).setOnClickListener {
            deposit()
        }
        requireView().findViewById<Button>(R.id.go_barcode).setOnClickListener {
            viewModel.switchToBarcodeScreen()
        }

        // Deposit button is enabled only while both fields are filled
        requireView().findViewById<Button>(R.id.deposit).isEnabled = checkFormFilledUp()

        // Add text change listener
        requireView().findViewById<TextInputEditText>(R.id.code).addTextChangedListener(emptyTextWatcher)
        // The watchers are added after the initial enable check, so that first state comes from
        // the fields as they were restored.
        requireView().findViewById<TextInputEditText>(R.id.pin).addTextChangedListener(emptyTextWatcher)
    }
}
