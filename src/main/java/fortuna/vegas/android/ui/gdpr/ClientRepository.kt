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
 * View model of the GDPR consent screen (ConsentDialog), whose page comes from the configuration:
 * it sends the player's choice for the logged-in client.
 */
class ClientRepository(private val configurationRepo: ConfigurationRepo, private val clientService: ClientService) : ViewModel() {

    val consentResult = MutableLiveData<Result<Any>>()

    /** The client the screen last looked at; null once no client is logged in. */
    private var checkedClientId: Int? = null

    fun getAgreementUrl(): String? = configurationRepo.getGdpr()?.agreementUrl

    /**
     * True once per logged-in client whose consent is unset or postponed (PENDING), so a player who
     * postponed is asked again at the next log-in; one who agreed or declined is not asked.
     */
    fun shouldAsk(client: ClientEntity?): Boolean {
        val ask = client != null && client.clientID != checkedClientId &&
            (client.consentStatus == null || client.consentStatus == ConsentChoice.POSTPONE.value)
        checkedClientId = client?.clientID
        return ask
    }

    fun setConsent(choice: ConsentChoice, client: ClientEntity, username: String) = viewModelScope.launch(Dispatchers.IO) {
        consentResult.postValue(clientService.setGdpr(choice.value, client.clientID, username))
    }
}
