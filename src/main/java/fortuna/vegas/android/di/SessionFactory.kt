/*
 * Produces the AccountRepository as a DatabaseAccountRepository over the Room database, so
 * dataModule binds the interface without naming the implementation.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.cache.repository.AccountRepository
import fortuna.vegas.android.cache.repository.DatabaseAccountRepository
import fortuna.vegas.android.data.local.database.AppDatabase

internal object SessionFactory {
    operator fun invoke(appDatabase: AppDatabase): AccountRepository {
        return DatabaseAccountRepository(appDatabase)
    }
}
