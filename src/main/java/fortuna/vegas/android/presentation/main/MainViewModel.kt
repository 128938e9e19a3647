/*
 * Turns screen actions into calls on the injected session, configuration, storage, messaging and
 * game helpers, and reports where to navigate by posting ConsumableValue-wrapped MainNavigation
 * events to mainState. Work that reaches the session manager, the REST service or the game helper
 * mostly runs in viewModelScope on Dispatchers.IO, and those methods return the Job so callers can
 * wait for it or cancel it. Client status and timer events are the session manager's own LiveData
 * objects, exposed unchanged. Besides mainState, the mutable state kept here is the
 * bonusCheckEnabled flag, guarded by the view model's monitor, and refreshEvent, which
 * checkSessionTimeout raises and triggerRefresh clears.
 */
package fortuna.vegas.android.presentation.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.model.ClientEntity
import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.utils.ConsumableValue
import fortuna.vegas.android.utils.findItemByName
import fortuna.vegas.android.utils.handleResult
import fortuna.vegas.android.utils.setOrPost
import fortuna.vegas.android.utils.managers.url.UrlProvider
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.game.AccountSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainViewModel(
    private val dataPersistence: UserDataStore,
    private val clientManager: SessionManager,
    private val configurationRepository: ConfigurationRepo,
    private val restService: RestService,
    private val browserHelper: UrlProvider,
    private val gameHelper: AccountSource
) : ViewModel() {

    fun enableSportSwitch() {
        dataPersistence.setSportSwitchEnabled(true)
    }


    /**
     * Subscribes to or leaves one fixed messaging topic; only success is observed, and it is
     * merely logged.
     */
    private fun updateTopicSubscription(enabled: Boolean) {
        if (enabled) {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/vaos.casaGooglePlay.mkt")
                .addOnSuccessListener(SubscribeSuccessListener)
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/vaos.casaGooglePlay.mkt")
                .addOnSuccessListener(UnsubscribeSuccessListener)
        }
    }

    /**
     * Stores the preference before touching the topic or the server, so the local setting changes
     * even if the REST call throws; the token and username are read from storage at call time.
     */
    fun setNotifications(enabled: Boolean) = viewModelScope.launch(Dispatchers.IO) {
        dataPersistence.setNotificationEnabled(enabled)
        updateTopicSubscription(enabled)
        restService.setNotifications(
            dataPersistence.getFirebaseToken(),
            enabled,
            "android",
            "VEGAS",
            dataPersistence.getUsernamePrefs()
        )
    }

    fun disableSportSwitch() {
        dataPersistence.setSportSwitchEnabled(false)
    }

    /**
     * Uses postValue, so it may be called off the main thread; the stored switch decides between
     * opening sports and asking to enable it.
     */
    fun requestSports() {
        val sportSwitchEnabled = dataPersistence.isSportSwitchEnabled()
        if (sportSwitchEnabled) {
            mainState.postValue(ConsumableValue(MainNavigation.OpenSports))
        } else
            mainState.postValue(ConsumableValue(MainNavigation.AskSportSwitch))
    }

    fun logout(): Job = viewModelScope.launch(Dispatchers.IO) {
        clientManager.logout()
    }

    /**
     * Unlike logout, runs stopSession synchronously on the caller's thread.
     */
    fun logoutClient() {
        clientManager.stopSession()
    }

    fun refreshClientStatus(task: SessionManager.KeepAliveTask? = null): Job =
        viewModelScope.launch(Dispatchers.IO) {
            clientManager.refreshClientStatus(null, task)
        }


    fun changeFavoriteStatus(gameId: String, favorite: Boolean): Job =
        viewModelScope.launch(Dispatchers.IO) {
            getGameHelper().changeFavoriteStatus(gameId, favorite)
        }

    /**
     * Re-armed whenever a check finds no client, so the first check after the next login fetches
     * bonuses again.
     */
    var bonusCheckEnabled: Boolean = true

    fun checkBonuses(): Job = viewModelScope.launch(Dispatchers.IO) {
        if (getClientState().value == null) {
            bonusCheckEnabled = true
            return@launch
        }
        // Tested and cleared at once, before the fetch and whatever its result: a check launched
        // meanwhile does not fetch again, and a failed fetch is not retried until the client is gone.
        synchronized(this@MainViewModel) {
            if (!bonusCheckEnabled) return@launch
            this@MainViewModel.bonusCheckEnabled = false
        }
        // Only the first handleResult callback is given; it posts the messages as a BonusMessages
        // event.
        clientManager.getBonusMessages().handleResult({
            setOrPost(mainState, ConsumableValue(MainNavigation.BonusMessages(it)))
        })
    }

    fun checkSessionTimeout() {
        configurationRepository.onLoggedTimeDialog {
            val loginTime = clientManager.getTimeout()
            val currentTime = System.currentTimeMillis()/1000
            if (loginTime != null) {
                // Times are compared in seconds. A stored last-shown time of -1 is seeded with the
                // login time, so with login at 10,000 and now at 13,600 the difference of 3,600
                // reaches the hour and refreshEvent fires.
                if (dataPersistence.getLastDialogShownTime() == -1L) {
                    dataPersistence.setLastDialogShownTime(loginTime)
                }
                val oneHour = 1 * 60 * 60
                if (currentTime - dataPersistence.getLastDialogShownTime() >= oneHour) {
                    setOrPost(refreshEvent, Unit)
                }
            }
        }
    }

    /**
     * Setting value directly requires the main thread; observers receive null rather than Unit.
     */
    fun triggerRefresh() {
        refreshEvent.value = null
    }

    fun openDemo(demoUrl: String?, gameCode: String) {
        gameHelper.openGameUrl(demoUrl, gameCode)
    }

    fun resetGameSession() {
        gameHelper.clear()
    }

    fun playGameClicked(urlType: String, gameCode: String): Job =
        viewModelScope.launch(Dispatchers.IO) {
            getGameHelper().openGame(urlType, gameCode)
        }

    /**
     * Posts only when the URL answer has no error text, and a missing url becomes an empty
     * string.
     */
    suspend fun openAccountWebView(urlType: String) {
        clientManager.getUrl(urlType).handleResult({
            if (it.errorText == null) {
                mainState.postValue(ConsumableValue(MainNavigation.ResponsibleGaming(it.urls.url ?: "")))
            }
        })
    }

    fun showGameRules() {

        val url = configurationRepository.getGameRulesUrl()

        setOrPost(
            mainState,
            ConsumableValue(MainNavigation.GameRules(url))
        )
    }

    fun showHelpPage() {


        val helpUrl = configurationRepository.getHelpUrl() ?: ""
        setOrPost(mainState, ConsumableValue(MainNavigation.HelpPage(helpUrl)))
    }

    fun showPrivacyPolicy() {

        // The privacy page reuses the HelpPage event rather than an event of its own.
        val privacyUrl = configurationRepository.getPrivacyPolicyUrl()

        setOrPost(
            mainState,
            ConsumableValue(MainNavigation.HelpPage(privacyUrl))
        )
    }

    fun openResponsibleGamingLimits(): Job = viewModelScope.launch(Dispatchers.IO) {

        val menuItems = configurationRepository.getAccountMenu()

        // A missing menu or item leaves menuType null, and an empty url type is then passed to
        // getUrl.
        val gamingMenu = menuItems?.findItemByName("ResponsibleGaming")

        val menuType = gamingMenu?.menuType
        openAccountWebView(menuType ?: "")
    }


    val mainState: MutableLiveData<ConsumableValue<MainNavigation>> = MutableLiveData()
    /**
     * The session manager's own LiveData object is kept, so values set through getClientState
     * reach its other observers too.
     */
    private val userState: MutableLiveData<ClientEntity?> = clientManager.clientStatusLiveData
    private val timerEvents: MutableLiveData<SessionManager.TimerCommand> = clientManager.getTimerEvents()
    /**
     * Raised with Unit by checkSessionTimeout and cleared to null by triggerRefresh.
     */
    val refreshEvent = MutableLiveData<Unit>()

    fun getLottoUrl(): String {
        return browserHelper.buildUrl(configurationRepository.getLottoUrl())
    }


    fun getClientState(): MutableLiveData<ClientEntity?> {
        return userState
    }

    fun getGameHelper(): AccountSource {
        return gameHelper
    }

    fun getClientTimeoutState(): MutableLiveData<SessionManager.TimerCommand> {
        return timerEvents
    }
}
