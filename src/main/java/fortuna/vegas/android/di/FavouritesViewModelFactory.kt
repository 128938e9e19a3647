/*
 * Builds a FavouritesViewModel around the GamesRepo resolved from the scope. The game-details and
 * search factories use the same repository type.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.favourites.FavouritesViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Injection parameters passed per call are dropped.
 */
internal val FavouritesViewModelFactory: Function2<Scope, DefinitionParameters, FavouritesViewModel>
    get() = { scoped, _ ->
        FavouritesViewModel(gamesRepository = scoped.get<GamesRepo>())
    }
