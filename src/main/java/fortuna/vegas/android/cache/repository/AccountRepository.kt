/*
 * Contract for reading account data, either as observable updates or a single suspending read.
 */
package fortuna.vegas.android.cache.repository

import androidx.lifecycle.LiveData
import fortuna.vegas.android.model.MenuGroup

interface AccountRepository {

    fun observeAccount(): LiveData<MenuGroup>
    suspend fun fetchAccount(): MenuGroup?
}
