/*
 * Reads and writes the game table, and joins it with favoriteorder and gamecategory to list games
 * in their stored order. The favourites list follows favoriteorder rows, not the isFavorite flag
 * set here, so the two are kept separately. LiveData queries re-run whenever a table they read
 * changes, while suspend and plain queries return a single snapshot.
 */
package fortuna.vegas.android.data.local.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fortuna.vegas.android.model.Game

/**
 * Dao interface describing actions on table [Game]
 */
@Dao
interface GameDao {

    @Query("UPDATE game SET isFavorite = 1 WHERE id = :gameId")
    suspend fun setFavorite(gameId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend
    fun insertGames(games: List<Game>)

    // Game queries:

    @Query("SELECT game.* FROM game INNER JOIN favoriteorder ON game.id = favoriteorder.gameId ORDER BY favoriteorder.id ASC")
    fun getFavoriteGamesLive(): LiveData<List<Game>>

    @Query("DELETE FROM game")
    suspend fun deleteAllGames()

    @Query("UPDATE game SET isFavorite = 0 WHERE id = :gameId")
    suspend fun unsetFavorite(gameId: String)

    /**
     * Room expands the list into IN (...). An empty list matches no rows, so nothing changes.
     */
    @Query("UPDATE game SET isFavorite = 1 WHERE id IN (:gameIds)")
    suspend fun setFavorites(gameIds: List<String>)

    /**
     * Clears the favourite flag of every game; the games themselves stay.
     */
    @Query("UPDATE game SET isFavorite = 0")
    suspend fun clearFavorites()

    @Query("SELECT * FROM game WHERE id = :gameId LIMIT 1")
    fun getGameLive(gameId: String): LiveData<Game?>

    @Query("SELECT * FROM game WHERE id = :gameId LIMIT 1")
    suspend fun loadGameById(gameId: String): Game?

    @Query("SELECT * FROM game WHERE id = :gameId LIMIT 1")
    fun findGameById(gameId: String): Game?

    @Query("SELECT * FROM game WHERE jackpotCode != ''")
    fun getJackpotGames(): List<Game>

    /**
     * Games come back in the order of their gamecategory link ids. A game linked twice to the same
     * category appears twice, and a link to a missing game is dropped by the inner join.
     */
    @Query("SELECT g.* FROM game g " +
            "INNER JOIN gamecategory gc ON g.id = gc.gameid " +
            "WHERE gc.categoryid = :category ORDER BY gc.id")
    fun getGamesByCategoryLive(category: String): LiveData<List<Game>>

    @Query("SELECT g.* FROM game g " +
            "INNER JOIN gamecategory gc ON g.id = gc.gameid " +
            "WHERE gc.categoryid = :category ORDER BY gc.id")
    suspend fun getGamesByCategory(category: String): List<Game>
}
