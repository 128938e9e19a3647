/*
 * Maintains the favoriteorder table, whose id order GameDao.getFavoriteGamesLive follows. These
 * calls are blocking rather than suspend, so Room rejects them on the main thread unless that
 * check is disabled.
 */
package fortuna.vegas.android.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fortuna.vegas.android.model.GameReference

@Dao
interface FavoriteOrderDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFavorites(favoritesShortList: List<GameReference>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFavorite(favorite: GameReference)

    @Query("DELETE FROM favoriteorder WHERE gameId=:gameId")
    fun deleteFavorite(gameId: String)

    @Query("DELETE FROM favoriteorder")
    fun clear()
}
