/*
 * Builds the games repository from the Room database. The data module calls this once for its
 * single GamesRepo.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.repositories.games.GamesRepoImpl
import fortuna.vegas.android.data.local.database.AppDatabase

internal object DaoFactory {
    operator fun invoke(appDatabase: AppDatabase): GamesRepo = GamesRepoImpl(appDatabase)
}
