/*
 * Turns game and favourite requests into backend calls and reports each outcome through one
 * LiveData of ViewState. openGameById loads the game from the repository on a background scope and
 * passes its url type and code to openGame. openGame checks the stored login and logs in to the
 * PAS service again only when its token differs from the stored one. It then fetches a URL
 * template, inserts the game code and posts SUCCESS, while errors on the way post FAILURE.
 * Favourite changes call the client service first and update the repository only when it returns
 * true.
 */
package fortuna.vegas.android.utils.game

import android.content.Context
import androidx.lifecycle.MutableLiveData
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.data.remote.service.PasService
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.utils.ViewState
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.handleResult
import fortuna.vegas.android.utils.postOrSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class GameHelperImpl(
    private val pasService: PasService,
    private val dataPersistence: UserDataStore,
    private val clientService: ClientService,
    private val gamesRepository: GamesRepo,
    private val context: Context,
) : AccountSource {

    /**
     * SupervisorJob keeps one failed openGameById launch from cancelling the scope for later calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The only state shared across calls: openGame first posts UNAUTHORIZED or LOADING here, and
     * every later outcome of opening a game also lands here.
     */
    private val state: MutableLiveData<ViewState> = MutableLiveData()

    override suspend fun changeFavoriteStatus(gameId: String, isTicked: Boolean) {
        if (!dataPersistence.isLoggedPrefs()) {
            return
        }
        // isTicked describes the current tick, so true removes the favourite and false adds it.
        // Logged-out users get no server call and no state change.
        if (isTicked) {
            removeFavoriteGame(gameId)
        } else {
            addFavoriteGame(gameId)
        }
    }

    override fun openGameById(gameId: String) {
        scope.launch {
            val game = gamesRepository.loadGame(gameId)
            // A game missing from the repository, or one without a code or url type, is skipped
            // with no state posted.
            if (game?.gameCode != null && game.urlType != null) {
                openGame(game.urlType!!, game.gameCode!!)
            }
        }
    }

    suspend fun addFavoriteGame(gameId: String) {
        AnalyticsLogger.logEvent(context = context, eventName = "tick_favourites")
        // The repository changes only on a true result; a failed call leaves local favourites as
        // they were.
        clientService.addFavorite(gameId).handleResult(onSuccess = { success ->
            if (success) {
                gamesRepository.addFavourite(gameId)
            }
        })

    }

    suspend fun removeFavoriteGame(gameId: String) {
        AnalyticsLogger.logEvent(context = context, eventName = "untick_favourites")
        clientService.removeFavorite(gameId).handleResult(onSuccess = { success ->
            if (success) {
                gamesRepository.removeFavourite(gameId)
            }
        })

    }

    override suspend fun openGame(urlType: String, gameCode: String) {
        if (!dataPersistence.isLoggedPrefs()) {
            // Observers get UNAUTHORIZED in place of LOADING, and nothing is fetched.
            state.postOrSet(ViewState.UNAUTHORIZED(""))
            return
        }
        state.postOrSet(ViewState.LOADING(""))
        val loginToken = dataPersistence.getLoginToken()
        // Log in again only when the stored token is not the one already in use
        if (pasService.isTokenDifferent(loginToken).not()) {
            getUrlTemplate(urlType, gameCode)
            return
        }
        pasService.login(dataPersistence.getUsernamePrefs(), loginToken).handleResult(onSuccess = {
            if (it.errorText == null) {
                // Recording the login token lets the next openGame call skip logging in while the
                // stored token is unchanged.
                pasService.token = dataPersistence.getLoginToken()
                pasService.saveCookies()
                getUrlTemplate(urlType, gameCode)
            } else {
                showError()
            }
        }, onFailure = {
            showError()
        })
    }

    suspend fun getUrlTemplate(urlType: String, gameCode: String) {
        pasService.getUrl(urlType).handleResult(onSuccess = { response ->
            if (response.errorText == null) {
                val urls = response.urls
                if (!urls.isNullOrEmpty()) {
                    try {
                        // Only the first template is used; for example "play/[GameCode]/start"
                        // with code "x7" gives "play/x7/start".
                        val url = buildUrl(urls[0].url, gameCode)
                        if (url != null) {
                            showGameUrl(url, urlType)
                        } else {
                            showError()
                        }
                    } catch (e: Exception) {
                        showError()
                    }
                } else {
                    showError()
                }
            } else {
                showError()
            }
        }, onFailure = {
            showError()
        })
    }

    /**
     * Unlike getUrlTemplate, an empty result also fails here, and the SUCCESS posted carries an
     * empty url type.
     */
    override fun openGameUrl(urlTemplate: String?, gameCode: String) {
        val url = buildUrl(urlTemplate, gameCode)
        if (url.isNullOrEmpty()) {
            showError()
        } else {
            showGameUrl(url, "")
        }
    }

    // Substitutes the "[gamecode]" placeholder in the template, ignoring case
    fun buildUrl(urlTemplate: String?, gameCode: String): String? {
        // Null comes back only for a null template; every occurrence is replaced, and a template
        // without the placeholder is returned unchanged.
        return urlTemplate?.replace("[gamecode]", gameCode, ignoreCase = true)
    }

    fun showError() {
        state.postOrSet(ViewState.FAILURE(""))
    }

    fun showGameUrl(url: String, urlType: String) {
        state.postOrSet(ViewState.SUCCESS(url, urlType))
    }

    override fun getStatus(): MutableLiveData<ViewState> {
        return state
    }

    override fun clear() {
        // Posts DONE rather than clearing the value, so observers see an explicit end state.
        state.postOrSet(ViewState.DONE(""))
    }

    override suspend fun refresh() {
        // The repository's favourite list is replaced only on success; a failure leaves it
        // untouched.
        clientService.getFavorites().handleResult(onSuccess = { favorites ->
            gamesRepository.setFavoriteGames(favorites)
        })
    }
}
