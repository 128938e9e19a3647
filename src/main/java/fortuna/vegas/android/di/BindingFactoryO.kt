package fortuna.vegas.android.di

import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.ui.gdpr.ClientRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * This builds a repository rather than a view model, and only ConfigurationRepo is taken from the
 * scope.
 */
internal val BindingFactoryO: Function2<Scope, DefinitionParameters, ClientRepository>
    get() = { scoped, _ ->
        ClientRepository(configurationRepo = scoped.get<ConfigurationRepo>())
    }
