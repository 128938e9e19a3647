/*
 * Writes TranslationEntity rows to the category table, and reads them back either all together or
 * as one row.
 */
package fortuna.vegas.android.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fortuna.vegas.android.model.TranslationEntity

@Dao
interface CategoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<TranslationEntity>)

    @Query("SELECT * FROM category")
    suspend fun getAllCategories(): List<TranslationEntity>

    /**
     * There is no ORDER BY, so which row comes back is up to SQLite; the result is null on an
     * empty table.
     */
    @Query("SELECT * FROM category LIMIT 1")
    suspend fun getCategory(): TranslationEntity?
}
