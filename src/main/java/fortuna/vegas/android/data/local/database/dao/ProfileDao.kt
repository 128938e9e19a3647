/*
 * Saves a TermsAgreement row into the profile table, replacing any row with the same primary key,
 * and can delete every profile row.
 */
package fortuna.vegas.android.data.local.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fortuna.vegas.android.model.TermsAgreement

@Dao
interface ProfileDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProfile(profile: TermsAgreement)

        @Query("DELETE FROM profile")
    suspend fun clearProfile()
}
