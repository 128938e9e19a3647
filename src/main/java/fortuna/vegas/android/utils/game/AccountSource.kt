package fortuna.vegas.android.utils.game

import androidx.lifecycle.MutableLiveData
import fortuna.vegas.android.utils.ViewState

/**
 * The player's games on the server: favourites and game launch URLs. Results of [openGame],
 * [openGameById] and [openGameUrl] arrive through [getStatus].
 */
interface AccountSource {
    suspend fun changeFavoriteStatus(gameId: String, isTicked: Boolean)
    fun openGameById(gameId: String)
    suspend fun openGame(urlType: String, gameCode: String)
    fun openGameUrl(urlTemplate: String?, gameCode: String)
    fun getStatus(): MutableLiveData<ViewState>
    fun clear()
    suspend fun refresh()
}
