/*
 * Serves account data from the app database's balance DAO, passing both the live and the single
 * suspending read straight through without any caching or mapping.
 */
package fortuna.vegas.android.cache.repository

import androidx.lifecycle.LiveData
import fortuna.vegas.android.model.MenuGroup
import fortuna.vegas.android.data.local.database.AppDatabase

class DatabaseAccountRepository(private val appDatabase: AppDatabase) : AccountRepository {

    /**
     * Each call fetches the DAO again and returns its LiveData.
     */
    override fun observeAccount(): LiveData<MenuGroup> = appDatabase.balanceDao().getBalanceLive()

    override suspend fun fetchAccount(): MenuGroup? = appDatabase.balanceDao().getBalance()
}
