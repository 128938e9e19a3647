/*
 * Sends the user's bonus decision to the client service on the IO dispatcher. Through the first
 * callback given to handleResult, it then schedules a refresh of the client status seven seconds
 * later.
 */
package fortuna.vegas.android.presentation.bonus

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.handleResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BonusViewModel(
    private val clientService: ClientService,
    private val clientManager: SessionManager
) : ViewModel() {

    fun getClientService(): ClientService {
        return clientService
    }

    /**
     * The returned Job tracks only the submission; the delayed refresh runs in a separate
     * coroutine that this Job does not cover.
     */
    fun submitBonusDecision(accept: Boolean, bonusIdentifier: String): Job =
        this
            .run {
                viewModelScope
                    .launch(
                        Dispatchers
                            .IO
                    ) {
                        clientService
                            .submitBonusDecision(
                                accept, bonusIdentifier
                            ).handleResult({
                                // Refresh the client after a delay, launched in the view model's scope (the submitting
                                // coroutine has ended by then)
                                Handler(Looper.getMainLooper()).postDelayed({
                                    // Posted with a 7000 ms (7 s) delay; if the view model has
                                    // been cleared by then, its scope is cancelled and this launch
                                    // does not run.
                                    viewModelScope.launch(Dispatchers.IO) {
                                        clientManager.refreshClientStatus(null, null)
                                    }
                                }, 7000)
                            })
                    }
            }
}
