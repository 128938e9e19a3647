/*
 * Defines the app's source of games, categories and favourites, which callers use to read, search
 * and change favourites. The observable queries return LiveData. The one-off lookups and all
 * writes are suspend functions, so they are called from coroutines.
 */
package fortuna.vegas.android.repositories.games

import androidx.lifecycle.LiveData
import fortuna.vegas.android.banner.CategoryWrapper
import fortuna.vegas.android.model.Game

interface GamesRepo {
    suspend fun addFavourite(gameId: String)
    fun getCategories(): LiveData<List<CategoryWrapper>>
    fun getCategoryName(categoryId: String): LiveData<String?>
    fun getFavourites(): LiveData<List<Game>>
    fun getFavourite(gameId: String): LiveData<Game?>
    suspend fun clearAllFavoriteGames()
    suspend fun loadGame(gameId: String): Game?
    suspend fun setFavoriteGames(gameIds: List<String>?)
    suspend fun findGame(gameId: String): Game?
    suspend fun loadJackpotGames(): List<Game>
    suspend fun removeFavourite(gameId: String)
    /**
     * The query is passed alongside the list of game ids to match against.
     */
    suspend fun searchGames(ids: List<String>, query: String): List<Game>
    fun getGamesByCategory(categoryId: String): LiveData<List<Game>>
}
