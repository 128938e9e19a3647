/*
 * Two outcomes of a contact-form submission: success, or failure with a message.
 */
package fortuna.vegas.android.contact

sealed class ContactFormState {

    data class ContactFailed(val message: String) : ContactFormState()
    object Success : ContactFormState()
}
