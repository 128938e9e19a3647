/*
 * Contract for reloading categories and observing them as live data.
 */
package fortuna.vegas.android.repository.category

import androidx.lifecycle.LiveData
import fortuna.vegas.android.banner.CategoryWrapper

interface CategoryRepo {
    suspend fun refresh()
    fun getCategories(): LiveData<List<CategoryWrapper>>
}
