package fortuna.vegas.android.data.local.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fortuna.vegas.android.model.MenuGroup

/**
 * Both reads take only the first row (LIMIT 1). updateBalance uses REPLACE, so a row with the same
 * key is overwritten, not duplicated.
 */
@Dao
interface BalanceDao {

    /**
     * Get balance
     * @return the stored [MenuGroup]
     */
    @Query("SELECT * FROM balance LIMIT 1")
    fun getBalance(): MenuGroup?

    /**
     * Get balance
     * @return LiveData with regards to [MenuGroup]
     */
    @Query("SELECT * FROM balance LIMIT 1")
    fun getBalanceLive(): LiveData<MenuGroup>

    /**
     * Update balance
     * @param balance - updated balance
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateBalance(balance: MenuGroup)

    @Query("DELETE FROM balance")
    suspend fun clearBalance()
}
