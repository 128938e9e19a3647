/*
 * Backs the account screen by exposing the client state from SessionManager and the account menu
 * from AccountRepository. A menu click logs analytics, looks up the item's menuType and requests a
 * game URL, and a usable URL is posted to openPageEvent for the view to open. The inProgress flag
 * allows one URL request at a time: accountItemClicked sets it under a lock, and both result
 * callbacks in openAccountWebView clear it. Logout, client refresh and the scan-deposit page also
 * run through this class.
 */
package fortuna.vegas.android.account

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fortuna.vegas.android.model.ClientEntity
import fortuna.vegas.android.model.MenuGroup
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.cache.repository.AccountRepository
import fortuna.vegas.android.utils.ConsumableValue
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.findItemByName
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.handleResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AccountViewModel(
    menuRepository: AccountRepository,
    private val clientManager: SessionManager,
    private val clientService: ClientService,
    private val context: Context
) : ViewModel() {

    /**
     * Volatile so that a clear from the result callbacks is seen by the next click's check, even
     * on another IO thread.
     */
    @Volatile
    var inProgress = false

    val clientState: LiveData<ClientEntity?> = clientManager.clientStatusLiveData

    val menuData: LiveData<MenuGroup> = menuRepository.observeAccount()

    /**
     * Carries either a URL from the game-URL response or the literal "SCAN_DEPOSIT" posted by
     * postScanDeposit.
     */
    val openPageEvent = MutableLiveData<ConsumableValue<String>>()

    fun accountItemClicked(key: String) = viewModelScope.launch(Dispatchers.IO) {
        val bundle = Bundle()
        bundle.putString("account_interaction", key)
        AnalyticsLogger.logEvent(context, "account_interaction", bundle)

        // The analytics event is logged even when the click is then ignored because an earlier URL
        // request is still running.
        // Checked and set as one step, so two clicks at once send one request.
        synchronized(this@AccountViewModel) {
            if (inProgress) return@launch
            inProgress = true
        }
        // If the menu is not loaded yet or no item matches the key, menuType falls back to an
        // empty string and the request is still sent.
        val menuItem = menuData.value?.menu?.findItemByName(key)
        openAccountWebView(menuType = menuItem?.menuType.orEmpty())

    }

    fun logout() = viewModelScope.launch(Dispatchers.IO) {
        AnalyticsLogger.logEvent(context, "logged_out")
        clientManager.logout()
    }

    /**
     * A success with errorText set or a null url posts nothing, yet the flag is still cleared, so
     * the next click can try again.
     */
    private suspend fun openAccountWebView(menuType: String) {
        clientService.getGameUrl(menuType).handleResult(
            onSuccess = { response ->
                if (response.errorText == null) {
                    val gameUrl = response.urls.url
                    if (gameUrl != null) {
                        openPageEvent.postValue(ConsumableValue(gameUrl))
                    }
                }
                inProgress = false
            },
            onError = { inProgress = false }
        )
    }

    /**
     * Runs on IO in sequence: keepAlive starts only after refreshClientStatus returns, and both
     * get the same task.
     */
    fun refreshClient(keepAliveTask: SessionManager.KeepAliveTask?) = viewModelScope.launch(Dispatchers.IO) {
        clientManager.refreshClientStatus(null, keepAliveTask)
        clientManager.keepAlive(keepAliveTask)
    }


    /**
     * postValue lets this be called from any thread, and LiveData delivers the value on the main
     * thread.
     */
    fun postScanDeposit() {
        openPageEvent.postValue(ConsumableValue("SCAN_DEPOSIT"))
    }

}
