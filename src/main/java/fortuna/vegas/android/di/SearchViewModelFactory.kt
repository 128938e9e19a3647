/*
 * Builds a SearchViewModel whose only dependency is the GamesRepo resolved from the given scope.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.search.SearchViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Injection parameters are dropped.
 */
internal val SearchViewModelFactory: Function2<Scope, DefinitionParameters, SearchViewModel>
    get() = { scoped, _ ->
        SearchViewModel(gamesRepository = scoped.get<GamesRepo>())
    }
