/*
 * Contract for persisting a possibly null client and for clearing the stored client.
 */
package fortuna.vegas.android.repository.client

import fortuna.vegas.android.model.ClientEntity

interface ClientRepo {
    suspend fun saveClient(client: ClientEntity?)
    suspend fun clearClient()
}
