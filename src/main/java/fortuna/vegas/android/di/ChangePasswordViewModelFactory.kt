/*
 * Creates a ChangePasswordViewModel whose only dependency, a ClientService, is resolved from the
 * passed scope.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.changepassword.ChangePasswordViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The DefinitionParameters argument is unused, so callers cannot supply their own service.
 */
internal val ChangePasswordViewModelFactory: Function2<Scope, DefinitionParameters, ChangePasswordViewModel>
    get() = { scoped, _ ->
        ChangePasswordViewModel(clientService = scoped.get<ClientService>())
    }
