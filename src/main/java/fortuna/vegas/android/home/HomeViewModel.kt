/*
 * Backs the home screen. On creation it fetches the homepage sections on the IO dispatcher,
 * rebuilds the game-list sections from the games repository so their favourite flags are current,
 * and publishes the result in homepageItems. Failures are reported to messages as text. A change
 * in favourites re-runs the rebuild only when the favourites count differs from the last count
 * seen. Other calls load deposit statistics, resolve a URL into urlEvent and decide whether to
 * show the rate-app prompt.
 */
package fortuna.vegas.android.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.JsonElement

import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.c.b.v.response.HomeSection
import fortuna.vegas.android.c.b.v.response.toDepositInfo
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.model.ClientEntity
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.utils.ConsumableValue
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.handleResult
import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.setOrPost
import fortuna.vegas.android.utils.translations.TranslationManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeViewModel(
    clientManager: SessionManager,
    private val restService: RestService,
    private val gamesRepository: GamesRepo,
    private val clientService: ClientService,
    private val marketConfig: LocaleProvider,
    private val dataPersistence: UserDataStore,
    private val configurationRepository: ConfigurationRepo
) : ViewModel() {

    /**
     * Last favourites size seen by favoriteStatusChanged. A rebuild runs only when the count
     * changes, for example from 3 to 4. Swapping one favourite for another keeps the count the
     * same and triggers nothing.
     */
    private var gameCount = 0
    val homepageItems = MutableLiveData<List<HomeSection>>()
    val messages = MutableLiveData<String>()

    val player = clientManager.clientStatusLiveData
    val favoriteGames = gamesRepository.getFavourites()
    val playerStatistics = MutableLiveData<ClientEntity?>()

    val urlEvent = MutableLiveData<ConsumableValue<String>>()

    init {
        loadHomepageItems()
    }

    private fun gamesToJson(list: List<Game>): JsonElement {
        val gson = Gson()
        return gson.toJsonTree(list)
    }

    /**
     * On success the raw sections pass through checkFavoriteStatus before being posted. A server
     * error posts its message and a network failure posts translated text. In both failure cases
     * homepageItems is left unchanged.
     */
    private fun loadHomepageItems() = viewModelScope.launch(Dispatchers.IO) {
        restService.getHomepage()
            .handleResult(
                onSuccess = { checkFavoriteStatus(it) },
                onError = { errorCode, errorMessage ->
                    messages.postValue(errorMessage)
                },
                onNetworkError = {
                    messages.postValue(TranslationManager.translate("login.network.error"))
                }
            )
    }

    private fun hasEnoughLogins(): Boolean {
        val logins = dataPersistence.getLogins()
        val loginsCount = logins?.size ?: 0
        // A missing login list counts as 0. Missing rules give a threshold of -1, so any count
        // passes, since 0 >= -1.
        return loginsCount >= (configurationRepository.getGooglePlayRules()?.rateAppAfterLogins ?: -1)
    }

    internal suspend fun checkFavoriteStatus(list: List<HomeSection>) {
        val homeObjects = ArrayList<HomeSection>(list.size)
        for (homeObject in list) {
            var update = homeObject
            // game list sections are rebuilt from the repository so favourite flags stay current
            if (update.getAdapterViewType() == 1) {
                val items = update.convertToGameItems()
                val itemsArray = ArrayList<String>(items.size)
                for (item in items) {
                    itemsArray.add(item.id)
                }
                // Ids are collected in section order. A missing categoryId is passed as an empty
                // string.
                val newList = gamesRepository.searchGames(itemsArray, update.categoryId ?: "")
                // The stored content is compared with the freshly serialized list. A new section,
                // copying only controlType, name and categoryId, is built only when they differ.
                // Otherwise the original instance is kept.
                if (update.content != gamesToJson(newList)) {
                    update = HomeSection().apply {
                        controlType = update.controlType
                        name = update.name
                        categoryId = update.categoryId
                        content = gamesToJson(newList)
                    }
                }
            }
            homeObjects.add(update)
        }
        // The posted list keeps the input's order and length, with one entry per section.
        homepageItems.postValue(homeObjects)
    }

    fun favoriteStatusChanged() = viewModelScope.launch(Dispatchers.IO) {
        if (gameCount != favoriteGames.value?.size) {
            gameCount = favoriteGames.value?.size ?: 0
            // Before the homepage has loaded there is nothing to rebuild: its load reads the
            // favourites itself, and an empty list posted now could replace it.
            checkFavoriteStatus(homepageItems.value ?: return@launch)
        }
    }

    /**
     * Mutates the passed client in place. Success sets depositCount from totalDepositCount and
     * failure clears it to null. Either way the client is published, so observers always get a
     * value. A null client publishes null.
     */
    fun loadPlayerStatistics(client: ClientEntity?) = viewModelScope.launch(Dispatchers.IO) {
        restService.getPlayerStatistics()

            .handleResult(onSuccess = {
                client?.apply { depositCount = it.totalDepositCount.toDepositInfo() }
                playerStatistics.setOrPost(client)
            }, onFailure = {
                client?.apply { depositCount = null }
                playerStatistics.setOrPost(client)
            })

    }

    /**
     * Only success is handled, so errors post nothing. A response whose url is null also posts no
     * event.
     */
    fun loadUrl(urlType: String) = viewModelScope.launch(Dispatchers.IO) {
        clientService.getGameUrl(urlType)
            .handleResult(
                onSuccess = {
                    val url = it.urls.url
                    if (url != null) {
                        urlEvent.postValue(ConsumableValue(url))
                    }
                },
            )
    }

    /**
     * Conditions are checked left to right and stop at the first false one. A null rateApp counts
     * as false. The stored banner date must be earlier than the current time in milliseconds.
     */
    fun shouldRateApp(): Boolean {
        return marketConfig.isAvailable()
                && configurationRepository.getGooglePlayRules()?.rateApp == true
                && dataPersistence.isLoggedPrefs()
                && dataPersistence.getGooglePlayBannerDate() < System.currentTimeMillis()
                && hasEnoughLogins()
    }


}
