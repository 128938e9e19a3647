/*
 * Builds a GameDetailsViewModel from the GamesRepo in the given scope.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.gamedetails.GameDetailsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Nothing passed as injection parameters reaches the view model.
 */
internal val GameDetailsViewModelFactory: Function2<Scope, DefinitionParameters, GameDetailsViewModel>
    get() = { scoped, _ ->
        GameDetailsViewModel(gamesRepository = scoped.get<GamesRepo>())
    }
