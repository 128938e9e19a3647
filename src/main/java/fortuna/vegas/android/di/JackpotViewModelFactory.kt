/*
 * Creates a JackpotViewModel from a JackpotService, ConfigurationRepo, GamesRepo and
 * UserDataStore, each taken from the scope passed to the lambda.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.data.remote.service.JackpotService
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.utils.JackpotViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Lookups follow argument order, and any missing definition throws before the view model is
 * constructed.
 */
internal val JackpotViewModelFactory: Function2<Scope, DefinitionParameters, JackpotViewModel>
    get() = { scoped, _ ->
        JackpotViewModel(
            jackpotService = scoped.get<JackpotService>(),
            configurationRepository = scoped.get<ConfigurationRepo>(),
            gamesRepository = scoped.get<GamesRepo>(),
            dataPersistence = scoped.get<UserDataStore>()
        )
    }
