/*
 * Assembles a HomeViewModel from seven dependencies, all resolved from the one scope it receives:
 * session manager, REST service, games repository, client service, locale provider, user data
 * store and configuration repository. Injection parameters are discarded.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.home.HomeViewModel
import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.client.SessionManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Arguments are evaluated top to bottom, so a missing SessionManager fails before anything else is
 * looked up. The LocaleProvider is passed under the name marketConfig.
 */
internal val HomeViewModelFactory: Function2<Scope, DefinitionParameters, HomeViewModel>
    get() = { scoped, _ ->
        HomeViewModel(
            clientManager = scoped.get<SessionManager>(),
            restService = scoped.get<RestService>(),
            gamesRepository = scoped.get<GamesRepo>(),
            clientService = scoped.get<ClientService>(),
            marketConfig = scoped.get<LocaleProvider>(),
            dataPersistence = scoped.get<UserDataStore>(),
            configurationRepository = scoped.get<ConfigurationRepo>()
        )
    }
