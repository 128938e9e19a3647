/*
 * Passes the repository's favourite-games LiveData through unchanged, so observers receive
 * whatever lists GamesRepo emits.
 */
package fortuna.vegas.android.favourites

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import fortuna.vegas.android.model.Game
import fortuna.vegas.android.repositories.games.GamesRepo

class FavouritesViewModel constructor(private val gamesRepository: GamesRepo) : ViewModel() {

    fun getFavouriteGames(): LiveData<List<Game>> = gamesRepository.getFavourites()

}
