package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.presentation.bonus.BonusViewModel
import fortuna.vegas.android.utils.client.SessionManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Both dependencies are resolved from the same scope. Resolution throws if either ClientService or
 * SessionManager has no definition there.
 */
internal val BonusViewModelFactory: Function2<Scope, DefinitionParameters, BonusViewModel>
    get() = { scoped, _ ->
        BonusViewModel(
            clientService = scoped.get<ClientService>(),
            clientManager = scoped.get<SessionManager>()
        )
    }
