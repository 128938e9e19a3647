/*
 * Backs GamesRepo with the Room-style AppDatabase, passing each call to gameDao, translationDao or
 * favoriteOrderDao. Favourite state is kept in two places: a flag on the game through gameDao and
 * a GameReference row through favoriteOrderDao. Every add, remove, clear and bulk set here writes
 * to both, one after the other.
 */
package fortuna.vegas.android.repositories.games

import androidx.lifecycle.LiveData
import fortuna.vegas.android.banner.CategoryWrapper
import fortuna.vegas.android.data.local.database.AppDatabase
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.model.GameReference

class GamesRepoImpl(
    private val appDatabase: AppDatabase
) : GamesRepo {

    /**
     * The flag is set first and the order row is inserted second. If the second call throws, the
     * game is marked as a favourite but has no order entry.
     */
    override suspend fun addFavourite(gameId: String) {
        appDatabase.gameDao().setFavorite(gameId)
        appDatabase.favoriteOrderDao().insertFavorite(GameReference(gameId))
    }

    /**
     * Category lists come from translation keys, not from a games table.
     */
    override fun getCategories(): LiveData<List<CategoryWrapper>> = appDatabase.translationDao().getKeysLive()

    override fun getCategoryName(categoryId: String): LiveData<String?> = appDatabase.translationDao().getTranslationLive(categoryId)

    override fun getFavourites(): LiveData<List<Game>> = appDatabase.gameDao().getFavoriteGamesLive()

    override fun getFavourite(gameId: String): LiveData<Game?> =
        appDatabase.gameDao().getGameLive(gameId)

    override suspend fun clearAllFavoriteGames() {
        appDatabase.gameDao().clearFavorites()
        appDatabase.favoriteOrderDao().clear()
    }

    override suspend fun loadGame(gameId: String): Game? =
        appDatabase.gameDao().loadGameById(gameId)

    override suspend fun setFavoriteGames(gameIds: List<String>?) {
        // A null list returns without touching either table. An empty list is still passed to both
        // DAOs.
        if (gameIds == null) return
        appDatabase.gameDao().setFavorites(gameIds)
        appDatabase.favoriteOrderDao().insertFavorites(gameIds.map { GameReference(it) })
    }

    override suspend fun findGame(gameId: String): Game? =
        appDatabase.gameDao().findGameById(gameId)

    override suspend fun loadJackpotGames(): List<Game> = appDatabase.gameDao().getJackpotGames()

    override suspend fun removeFavourite(gameId: String) {
        appDatabase.gameDao().unsetFavorite(gameId)
        appDatabase.favoriteOrderDao().deleteFavorite(gameId)
    }

    /**
     * Each id is looked up in turn and ids with no stored game are dropped. The result keeps the
     * order of ids and may be shorter. For example, [a, b, c] with b missing gives [a, c].
     */
    override suspend fun searchGames(ids: List<String>, query: String): List<Game> =
        ids.mapNotNull { appDatabase.gameDao().loadGameById(it) }

    override fun getGamesByCategory(categoryId: String): LiveData<List<Game>> =
        appDatabase.gameDao().getGamesByCategoryLive(categoryId)
}
