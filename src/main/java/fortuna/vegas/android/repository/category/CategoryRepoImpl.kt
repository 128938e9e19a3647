/*
 * Replaces the stored games, categories and category-to-game links with data fetched from the REST
 * service, then refreshes gameHelper. Categories are read back as live data through the
 * translation DAO.
 */
package fortuna.vegas.android.repository.category

import androidx.lifecycle.LiveData
import fortuna.vegas.android.data.local.database.AppDatabase
import fortuna.vegas.android.banner.CategoryWrapper
import fortuna.vegas.android.c.b.v.response.GamesResponse
import fortuna.vegas.android.model.CategoryGameLink
import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.utils.game.AccountSource
import fortuna.vegas.android.utils.handleResult

class CategoryRepoImpl(
    private val database: AppDatabase,
    private val restService: RestService,
    private val gameHelper: AccountSource
) : CategoryRepo {

    override suspend fun refresh() {
        // Games and translations are deleted before the fetch, so they stay empty until
        // insertGameCategories writes the response.
        clearGameCategories()
        val result = restService.getGamesAndCategories()
        handleResult(result, ::insertGameCategories)
    }

    override fun getCategories(): LiveData<List<CategoryWrapper>> = database
        .translationDao()
        .getKeysLive()

    suspend fun clearGameCategories() {
        database.gameDao().deleteAllGames()
        database.translationDao().clearTranslations()
    }

    suspend fun insertGameCategories(data: GamesResponse) {
        database.gameDao().insertGames(data.games)
        database.translationDao().insertTranslations(data.categories)

        // Links are cleared here rather than in clearGameCategories, so the old links remain until
        // a response is inserted.
        database.extraDao().clearExtras()
        // Rebuild the category-to-game links from the fetched categories
        val relations = mutableListOf<CategoryGameLink>()
        // Each category yields one link per game id: category 5 with ids [3, 7] gives (5, 3) and
        // (5, 7).
        data.categories.forEach { category ->
            category.gameIds.forEach { gameId ->
                relations.add(
                    CategoryGameLink(
                        categoryid = category.id,
                        gameid = gameId
                    )
                )
            }
        }
        if (relations.isNotEmpty()) {
            database.extraDao().insertExtras(relations)
        }
        // Runs last, after the games, categories and links are all written.
        gameHelper.refresh()
    }
}
