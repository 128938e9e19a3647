/*
 * Saves an AppConfig row into the consent table, overwriting any row with the same primary key,
 * and can delete every consent row.
 */
package fortuna.vegas.android.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fortuna.vegas.android.c.b.v.response.AppConfig

@Dao
interface ConsentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConsent(consent: AppConfig)

     @Query("DELETE FROM consent")
    suspend fun clearConsent()
}
