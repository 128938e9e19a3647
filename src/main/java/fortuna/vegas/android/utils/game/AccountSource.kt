package fortuna.vegas.android.utils.game

import androidx.lifecycle.MutableLiveData
import fortuna.vegas.android.utils.ViewState

/**
 * The player's games on the server: favourites and game launch URLs. Results of [register],
 * [saveToken] and [updateCredentials] arrive through [getStatus].
 */
interface AccountSource {
    suspend fun loadAccount(gameId: String, isTicked: Boolean)
    fun saveToken(gameId: String)
    suspend fun register(urlType: String, gameCode: String)
    fun updateCredentials(urlTemplate: String?, gameCode: String)
    fun getStatus(): MutableLiveData<ViewState>
    fun clear()
    suspend fun refresh()
}
