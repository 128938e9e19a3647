package fortuna.vegas.android.di

import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.ui.gdpr.ClientRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The GDPR consent view model, with ConfigurationRepo and ClientService from the scope.
 */
internal val ClientRepositoryFactory: Function2<Scope, DefinitionParameters, ClientRepository>
    get() = { scoped, _ ->
        ClientRepository(configurationRepo = scoped.get<ConfigurationRepo>(), clientService = scoped.get<ClientService>())
    }
