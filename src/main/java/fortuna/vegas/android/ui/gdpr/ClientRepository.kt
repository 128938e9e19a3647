package fortuna.vegas.android.ui.gdpr

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.model.ClientEntity
import fortuna.vegas.android.utils.ConsentChoice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * View model of the GDPR consent screen, whose terms come from the configuration: it sends the
 * player's choice for the logged-in client. No screen asks for it yet.
 */
class ClientRepository(configurationRepo: ConfigurationRepo, private val clientService: ClientService) : ViewModel() {

    val consentResult = MutableLiveData<Result<Any>>()

    fun setConsent(choice: ConsentChoice, client: ClientEntity, username: String) = viewModelScope.launch(Dispatchers.IO) {
        consentResult.postValue(clientService.setGdpr(choice.value, client.clientID, username))
    }
}
