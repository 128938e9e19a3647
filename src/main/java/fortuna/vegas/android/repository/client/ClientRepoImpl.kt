/*
 * Writes client records to the database. Clearing resets the logged preference and removes the
 * client and favorites.
 */
package fortuna.vegas.android.repository.client

import fortuna.vegas.android.data.local.database.AppDatabase
import fortuna.vegas.android.model.ClientEntity
import fortuna.vegas.android.storage.UserDataStore

class ClientRepoImpl(
    private val database: AppDatabase,
    private val persistence: UserDataStore
) : ClientRepo {

    override suspend fun saveClient(client: ClientEntity?) {
        // A null client is ignored, so nothing is written.
        client?.let { database.clientDao().insertClient(it) }
    }

    override suspend fun clearClient() {
        persistence.setLoggedPrefs(false)
        database.clientDao().clearClient()
        database.gameDao().clearFavorites()
    }
}
