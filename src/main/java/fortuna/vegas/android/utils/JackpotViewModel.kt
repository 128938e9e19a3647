/*
 * Keeps jackpot ticker amounts live for game tiles, and findTicker hands out the LiveData for a
 * game's jackpot code. Playtech tickers are fetched on construction and then on a java.util.Timer
 * whose period comes from UserDataStore. Third-party tickers are fetched only when
 * refreshThirdPartyTickers is called. Each fetch replaces its whole array, and each new ticker
 * gets a coroutine that keeps stepping its amount.
 */
package fortuna.vegas.android.utils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.banner.JackpotTicker
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.c.b.v.response.JackpotRequest
import fortuna.vegas.android.data.remote.service.JackpotService
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.repositories.games.GamesRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Timer
import java.util.TimerTask

/**
 * Contains all methods required for maintaining jackpot tickers.
 */
class JackpotViewModel(
    private val jackpotService: JackpotService,
    private val configurationRepository: ConfigurationRepo,
    private val gamesRepository: GamesRepo,
    private val dataPersistence: UserDataStore
) : ViewModel() {

    /**
     * Both arrays are swapped whole on each fetch and never changed in place, so runTickerLoop can
     * tell a replaced ticker by membership.
     */
    private var playtechTickers: Array<MutableLiveData<JackpotTicker>> = emptyArray()
    private var thirdPartyTickers: Array<MutableLiveData<JackpotTicker>> = emptyArray()
    private var timer: Timer? = null

    // The view model is shared by the screens of one activity, so the polling starts once for them.
    init {
        startPolling()
    }

    /**
     * Codes compare case-insensitively, and Playtech wins when both arrays hold the same code. A
     * game with no code matches a ticker whose value or code is null.
     */
    fun findTicker(game: Game): MutableLiveData<JackpotTicker>? {
        val jackpotCode = game.jackpotCode?.toLocaleLowerCase()

        for (ticker in playtechTickers) {
            if (ticker.value?.code?.toLocaleLowerCase() == jackpotCode)
                return ticker
        }

        for (ticker in thirdPartyTickers) {
            if (ticker.value?.code?.toLocaleLowerCase() == jackpotCode)
                return ticker
        }

        return null
    }

    fun startPolling() {
        if (configurationRepository.isPlaytechActivated()) {
            // This is the period saved by the last response, in milliseconds, so a changed
            // execInterval only applies the next time this method runs.
            var pollingPeriod = dataPersistence.getJackpotUpdatePeriod()
            loadPlaytechTickers()
            // Cancelling first keeps repeated calls from stacking timers that would each fetch.
            timer?.cancel()
            timer = Timer().apply { schedule(object : TimerTask() {
                override fun run() {
                    loadPlaytechTickers()
                }
            }, pollingPeriod, pollingPeriod) }
        }
    }

    /**
     * viewModelScope is cancelled by ViewModel itself, which ends the ticker loops, but the Timer
     * thread must be stopped here.
     */
    override fun onCleared() {
        timer?.cancel()
    }

    /**
     * No timer drives these tickers, so they stay as last fetched until this is called again.
     */
    fun refreshThirdPartyTickers() {
        if (configurationRepository.isThirdPartyActivated())
            loadThirdPartyTickers()
    }

    private fun loadPlaytechTickers(): Job = viewModelScope.launch(Dispatchers.IO) {
        fetchPlaytechTickers()
    }

    private fun loadThirdPartyTickers(): Job = viewModelScope.launch(Dispatchers.IO) {
        fetchThirdPartyTickers()
    }

    /**
     * Runs on the viewModelScope dispatcher until that scope is cancelled, or until a later
     * response has replaced the ticker and no tile observes it any more.
     */
    private fun runTickerLoop(ticker: MutableLiveData<JackpotTicker>, stepSpeed: Long): Job =
        viewModelScope.launch {
            do { ticker.incrementTickerAmount(); delay(stepSpeed) }
            while (isActive && (ticker in playtechTickers || ticker in thirdPartyTickers || ticker.hasObservers()))
        }

    /**
     * Send http request that will fetch all jackpot tickers that are purely playtech's.
     */
    private suspend fun fetchPlaytechTickers() {
        // Without a URL no request is made and the current tickers are kept.
        val url = configurationRepository.getPlaytechUrl() ?: return
        val games = gamesRepository.loadJackpotGames()
        // Duplicate codes are collapsed.
        val jackpotCodes = games.map { it.jackpotCode }.toSet().toList()
        // The currency-sign placeholder in the configured URL is rewritten to the "&currency"
        // parameter.
        jackpotService.getPlaytechTickers(url.replace("\u00a4cy", "&currency"))
            .enqueue(object : Callback<JackpotRequest> {
                override fun onFailure(call: Call<JackpotRequest>, t: Throwable) {

                }

                override fun onResponse(call: Call<JackpotRequest>, response: Response<JackpotRequest>) {
                    // execInterval is in seconds: 30 gives 30000 ms, and a missing body or
                    // interval gives 600 * 1000 = 600000 ms.
                    val pollingPeriod = (response.body()?.execInterval ?: 10 * 60) * 1000
                    this@JackpotViewModel.dataPersistence.setJackpotUpdatePeriod(pollingPeriod)
                    response.body()?.gameData?.let {
                        // Only tickers for codes of the loaded jackpot games are kept, and each
                        // one starts its own loop at the configured step speed.
                        this@JackpotViewModel.playtechTickers = it
                            .filter { jackpotCodes.contains(it.game) }
                            .map { gameData ->
                                MutableLiveData(gameData.toLocalTicker())
                                    .also { ticker ->
                                        runTickerLoop(ticker,
                                            this@JackpotViewModel.configurationRepository.getPlaytechStepSpeed()
                                        )
                                    }
                            }
                            .toTypedArray()
                    } ?: run {
                        // A body without gameData clears every Playtech ticker.
                        this@JackpotViewModel.playtechTickers = emptyArray()
                    }

                }
            })
    }

    /**
     * Send http request that will fetch all jackpot tickers that come from another provider.
     */
    private suspend fun fetchThirdPartyTickers() {
        val thirdPartyUrl = configurationRepository.getThirdPartyUrl() ?: return
        val tickerResponse = jackpotService.getThirdPartyTickers(thirdPartyUrl)

        tickerResponse.handleResult({
            // Step value is looked up per provider, while step speed is shared by all third-party
            // tickers.
            thirdPartyTickers = it.map { tickerItem ->
                val stepValue = configurationRepository.getThirdPartyStepValue(tickerItem.provider)
                MutableLiveData(tickerItem.toLocalTicker(stepValue))
                    .also { ticker ->
                        runTickerLoop(ticker, configurationRepository.getThirdPartyStepSpeed())
                    }
            }.toTypedArray()
        })
    }

}
