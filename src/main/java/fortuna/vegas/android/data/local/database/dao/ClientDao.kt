/*
 * Writes a ClientEntity into the client table, overwriting any row with the same primary key, and
 * can empty that table.
 */
package fortuna.vegas.android.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fortuna.vegas.android.model.ClientEntity

@Dao
interface ClientDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertClient(client: ClientEntity)

     @Query("DELETE FROM client")
    suspend fun clearClient()
}
