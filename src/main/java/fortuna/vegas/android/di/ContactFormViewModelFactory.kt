package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.contact.ContactFormViewModel
import fortuna.vegas.android.utils.client.SessionManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * ClientService and SessionManager come from the scope. Injection parameters are dropped, so
 * nothing passed per call reaches the view model.
 */
internal val ContactFormViewModelFactory: Function2<Scope, DefinitionParameters, ContactFormViewModel>
    get() = { scoped, _ ->
        ContactFormViewModel(
            clientService = scoped.get<ClientService>(),
            clientManager = scoped.get<SessionManager>()
        )
    }
