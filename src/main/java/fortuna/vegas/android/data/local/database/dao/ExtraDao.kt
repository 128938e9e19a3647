/*
 * Bulk-writes CategoryGameLink rows into gamecategory, the link table that GameDao's category
 * queries join against, and can empty it.
 */
package fortuna.vegas.android.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fortuna.vegas.android.model.CategoryGameLink

@Dao
interface ExtraDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertExtras(extras: List<CategoryGameLink>)

    @Query("DELETE FROM gamecategory")
    suspend fun clearExtras()
}
