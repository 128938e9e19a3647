/*
 * Fills and clears the translations table and observes it through LiveData: a single entry by key,
 * or the distinct languages or keys as CategoryWrapper rows.
 */
package fortuna.vegas.android.data.local.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fortuna.vegas.android.banner.CategoryWrapper
import fortuna.vegas.android.model.GameCollection

@Dao
interface TranslationDao {

    @Query("SELECT * FROM translations where `key` = :key LIMIT 1")
    fun getTranslationLive(key: String): LiveData<String?>

    /**
     * Each row carries a distinct language as value, with clicked fixed at 0. Null languages are
     * skipped, and an empty table yields an empty list.
     */
    @Query("SELECT DISTINCT `language` AS `value`, 0 as `clicked` FROM translations WHERE `language` IS NOT NULL")
    fun getLanguagesLive(): LiveData<List<CategoryWrapper>>

    @Query("SELECT DISTINCT `key` AS `value`, 0 as `clicked` FROM translations")
    fun getKeysLive(): LiveData<List<CategoryWrapper>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTranslations(translations: List<GameCollection>)

    @Query("DELETE FROM translations")
    suspend fun clearTranslations()
}
