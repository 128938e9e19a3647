/*
 * Builds the category list once from the repository, when the view model is created, and hands out
 * that same LiveData to every caller.
 */
package fortuna.vegas.android.presentation.games

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import fortuna.vegas.android.banner.CategoryWrapper
import fortuna.vegas.android.repository.category.CategoryRepo

class CategoryListViewModel( categoryRepository: CategoryRepo) : ViewModel() {

    private val categories: LiveData<List<CategoryWrapper>> = categoryRepository.getCategories()

    fun getCategories() = categories

}
