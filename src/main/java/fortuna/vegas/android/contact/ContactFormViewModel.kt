/*
 * Sends contact-form fields through ClientService on an IO coroutine. It publishes the outcome in
 * LiveData as a ContactFormState for the UI to observe.
 */
package fortuna.vegas.android.contact

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.handleResult
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactFormViewModel(val clientService: ClientService,
                           private val clientManager: SessionManager) : ViewModel() {

    /**
     * Updates are written with postValue because they come from an IO thread, and setValue would
     * need the main thread.
     */
    val state = MutableLiveData<ContactFormState>()
    val clientInfo = clientManager.clientStatusLiveData

    fun submitForm(
        name: String,
        surname: String,
        login: String,
        email: String,
        subject: String,
        message: String
    ) =
        viewModelScope.launch(Dispatchers.IO) {
            val result = clientService.submitForm(name, surname, login, email, subject, message)
            result.handleResult(
                onSuccess = {
                    state.postValue(ContactFormState.Success)
                },
                onFailure = { _, message ->
                    state.postValue(ContactFormState.ContactFailed(message ?: ""))
                },
                onNetworkError = {
                    state.postValue(
                        ContactFormState.ContactFailed(TranslationManager.translate("login.network.error")))
                }
            )
        }

}
