/*
 * Wraps the Room database in a StubRepo and returns it typed as StubRepoContract, so callers of
 * dataModule see only the contract.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.repositories.stub.StubRepo
import fortuna.vegas.android.repositories.stub.StubRepoContract
import fortuna.vegas.android.data.local.database.AppDatabase

internal object LocalCacheFactory {
    operator fun invoke(appDatabase: AppDatabase): StubRepoContract {
        return StubRepo(appDatabase)
    }
}
