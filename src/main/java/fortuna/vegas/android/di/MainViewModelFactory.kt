/*
 * Assembles the MainViewModel from six scoped dependencies: user data store, session manager,
 * configuration repository, REST service, URL provider and account source. Per-call injection
 * parameters are ignored.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.presentation.main.MainViewModel
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.game.AccountSource
import fortuna.vegas.android.utils.managers.url.UrlProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The UrlProvider is passed as browserHelper and the AccountSource as gameHelper. Lookups run in
 * argument order, so the first missing definition stops construction.
 */
internal val MainViewModelFactory: Function2<Scope, DefinitionParameters, MainViewModel>
    get() = { scoped, _ ->
        MainViewModel(
            dataPersistence = scoped.get<UserDataStore>(),
            clientManager = scoped.get<SessionManager>(),
            configurationRepository = scoped.get<ConfigurationRepo>(),
            restService = scoped.get<RestService>(),
            browserHelper = scoped.get<UrlProvider>(),
            gameHelper = scoped.get<AccountSource>()
        )
    }
