/*
 * Shows a contact form whose category spinner and texts come from TranslationManager, prefills
 * identity fields from the view model's clientInfo, and submits through ContactFormViewModel.
 * onViewCreated disables navigation, builds the spinner, applies texts and wires the button before
 * it starts observing, so every view is set up before LiveData delivers a value. A submit only
 * goes out when hasEmptyFields finds all five fields filled. The view model's state then opens a
 * dialog whose dismissal calls goBackChild.
 */
package fortuna.vegas.android.contact

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.presentation.main.MainCallbacks
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.utils.showMessageDialog
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.android.synthetic.main.fragment_contact_form.*

class ContactFormFragment() : BaseGameFragment(), MainCallbacks {

    // Created on first access, which is the state observer in onViewCreated, through
    // ViewModelResolver with no qualifier or parameters.
    private val viewModel by lazy { ViewModelResolver(this, null, null)() as ContactFormViewModel }

    // Rebuilt on every read: a translation "Bug, Payment ,Other" becomes ["Bug", "Payment",
    // "Other"] after the comma split and the per-item trim.
    private val spinnerItems: MutableList<String>
        get() = TranslationManager.translate("contact.spinner.items").split(",").toMutableList().also {
            for (i in it.indices) it[i] = it[i].trim()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(fortuna.vegas.android.cp.R.layout.fragment_contact_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? NavigationHostCallbacks)?.setNavigationEnabled(false)
        setupSpinner()
        applyLocalizedTexts()
        setupSubmitButton()

        viewModel.state.observe(viewLifecycleOwner) {
            // Any state other than ContactFailed is shown with the translated success text, and
            // both dialogs call goBackChild when they are closed.
            when (it) {
                is ContactFormState.ContactFailed -> {
                    showMessageDialog(parentFragmentManager, it.message) { goBackChild() }
                }
                else -> {
                    showMessageDialog(parentFragmentManager, TranslationManager.translate("contact.sucesss")) { goBackChild() }
                }
            }
        }
        viewModel.clientInfo.observe(viewLifecycleOwner) {
            // A null clientInfo leaves the fields editable; otherwise each field is filled and set
            // to TYPE_NULL so that it accepts no typed input.
            it?.let {
                name.apply {
                    setText(it.firstname)
                    inputType = InputType.TYPE_NULL
                }
                surname.apply {
                    setText(it.lastname)
                    inputType = InputType.TYPE_NULL
                }
                login.apply {
                    setText(it.nickname)
                    inputType = InputType.TYPE_NULL
                }
                email.apply {
                    setText(it.email)
                    inputType = InputType.TYPE_NULL
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupSubmitButton() {
        // A click with any empty field only flags the error and sends nothing; the spinner's
        // selected item is passed as the fifth argument.
        submitButton.setOnClickListener {
            if (!hasEmptyFields()) {
                val nameText = name.text.toString()
                val surnameText = surname.text.toString()
                val loginText = login.text.toString()
                val emailText = email.text.toString()
                val messageText = message.text.toString()
                viewModel.submitForm(nameText, surnameText, loginText, emailText, contactSpinner.selectedItem.toString(), messageText)
            }
        }
    }

    private fun setupSpinner() {
        val spinnerItems = spinnerItems
        // The constructor layout styles the closed spinner, and setDropDownViewResource styles the
        // open list.
        val spinnerAdapter = ArrayAdapter(context!!, fortuna.vegas.android.cp.R.layout.simple_spinner_dropdown_item, spinnerItems)
        spinnerAdapter.setDropDownViewResource(fortuna.vegas.android.cp.R.layout.simple_spinner_selected_item)
        contactSpinner.adapter = spinnerAdapter
    }

    private fun applyLocalizedTexts() {
        (activity as? NavigationHostCallbacks)?.setScreenTitle(TranslationManager.translate("contact.form.title"))
        submitButton.text = TranslationManager.translate("contact.form.send")
        name.hint = TranslationManager.translate("contact.form.name")
        surname.hint = TranslationManager.translate("contact.form.surname")
        login.hint = TranslationManager.translate("username")
        email.hint = TranslationManager.translate("contact.form.email")
        message.hint = TranslationManager.translate("contact.form.message")
    }

    private fun hasEmptyFields(): Boolean {
        if (name.length() > 0 && surname.length() > 0 && login.length() > 0 && email.length() > 0 && message.length() > 0) {
            return false
        }
        val text = TranslationManager.translate("contact.error.empty")
        // Only the first empty field in form order gets the error: with name filled and surname
        // and message empty, just surname is marked, and true is returned either way.
        when {
            name.text.isEmpty() -> {
                name.error = text
            }
            surname.text.isEmpty() -> {
                surname.error = text
            }
            login.text.isEmpty() -> {
                login.error = text
            }
            email.text.isEmpty() -> {
                email.error = text
            }
            message.text.isEmpty() -> {
                message.error = text
            }
        }
        return true
    }
}
