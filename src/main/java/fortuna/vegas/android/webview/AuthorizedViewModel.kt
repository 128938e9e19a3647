/*
 * Resolves a menu item's name to a game URL off the main thread and publishes the outcome through
 * one shared LiveData. loadUrl starts fetchUrl only when no fetch is in flight, and every caller
 * gets back the same result object. fetchUrl clears the loading flag once the service answers, so
 * a later call can start a new fetch.
 */
package fortuna.vegas.android.webview

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fortuna.vegas.android.cache.repository.AccountRepository
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.utils.findItemByName
import fortuna.vegas.android.utils.handleResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AuthorizedViewModel(private val menuRepository: AccountRepository, private val clientService: ClientService, context: Context) : ViewModel() {
    /**
     * Holds null between fetches, then a Success carrying the URL or a GenericError.
     */
    val result = MutableLiveData<Result<String>?>()

    @Volatile
    private var loading = false

    fun loadUrl(item: String): LiveData<Result<String>?> {
        if (!loading) {
            // the earlier link's page is not handed to this link's observer
            result.value = null
            // set here on the main thread, so a second link at once finds it set
            loading = true
            fetchUrl(item)
        }
        return result
    }

    /**
     * A missing account or an item not found in the menu still calls the service, with an empty
     * menu type.
     */
    private fun fetchUrl(item: String): Job = viewModelScope.launch(Dispatchers.IO) {
        val account = menuRepository.fetchAccount()
        val menuItem = account?.menu?.findItemByName(item)
        val menuType = menuItem?.menuType ?: ""
        handleResult(clientService.getGameUrl(menuType), { urls ->
            result.postValue(urls.urls.url?.let { Result.Success(it) } ?: Result.GenericError())
            loading = false
        }) {
            result.postValue(Result.GenericError())
            loading = false
        }
    }
}
