/*
 * Creates a CategoryListViewModel from the CategoryRepo defined in the given scope.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.repository.category.CategoryRepo
import fortuna.vegas.android.presentation.games.CategoryListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Resolution throws if the scope has no CategoryRepo, and injection parameters are ignored.
 */
internal val CategoryListViewModelFactory: Function2<Scope, DefinitionParameters, CategoryListViewModel>
    get() = { scoped, _ ->
        CategoryListViewModel(categoryRepository = scoped.get<CategoryRepo>())
    }
