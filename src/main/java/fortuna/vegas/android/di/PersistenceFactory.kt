/*
 * Builds the client repository from the Room database and the UserDataStore. dataModule calls it
 * once and gets the store from marketModule's single.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.repository.client.ClientRepo
import fortuna.vegas.android.repository.client.ClientRepoImpl
import fortuna.vegas.android.data.local.database.AppDatabase

internal object PersistenceFactory {
    operator fun invoke(
        appDatabase: AppDatabase,
        dataPersistence: UserDataStore
    ): ClientRepo = ClientRepoImpl(appDatabase, dataPersistence)
}
