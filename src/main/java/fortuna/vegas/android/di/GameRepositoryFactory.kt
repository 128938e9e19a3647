/*
 * Builds the category repository from the Room database, the REST service and an AccountSource,
 * and hands them to CategoryRepoImpl.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.repository.category.CategoryRepo
import fortuna.vegas.android.repository.category.CategoryRepoImpl
import fortuna.vegas.android.data.local.database.AppDatabase
import fortuna.vegas.android.utils.game.AccountSource

internal object GameRepositoryFactory {
    operator fun invoke(
        appDatabase: AppDatabase,
        restService: RestService,
        gameHelper: AccountSource
    ): CategoryRepo {
        // The argument order must match CategoryRepoImpl's constructor, because all three values
        // arrive already resolved by type from dataModule.
        return CategoryRepoImpl(appDatabase, restService, gameHelper)
    }
}
