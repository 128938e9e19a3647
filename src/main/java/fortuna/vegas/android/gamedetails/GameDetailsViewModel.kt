/*
 * Holds the game LiveData that the details fragment observes, taken from the games repository.
 */
package fortuna.vegas.android.gamedetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.repositories.games.GamesRepo

class GameDetailsViewModel(private val gamesRepository: GamesRepo) : ViewModel() {

    private var _gameLiveData: LiveData<Game?> = MutableLiveData<Game?>()
    val gameLiveData: LiveData<Game?>
        get() = _gameLiveData

    fun loadGame(gameId: String) {
        // Observers must subscribe after this call; earlier ones keep watching the replaced, empty
        // instance.
        _gameLiveData = gamesRepository.getFavourite(gameId)
    }
}
