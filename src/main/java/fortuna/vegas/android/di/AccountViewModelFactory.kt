package fortuna.vegas.android.di

import android.content.Context
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.cache.repository.AccountRepository
import fortuna.vegas.android.account.AccountViewModel
import fortuna.vegas.android.utils.client.SessionManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * These are the same dependencies as AuthorizedViewModel's plus SessionManager. Context must be
 * defined in the scope, or resolution throws before the view model exists.
 */
internal val AccountViewModelFactory: Function2<Scope, DefinitionParameters, AccountViewModel>
    get() = { scoped, _ ->
        AccountViewModel(
            menuRepository = scoped.get<AccountRepository>(),
            clientManager = scoped.get<SessionManager>(),
            clientService = scoped.get<ClientService>(),
            context = scoped.get<Context>()
        )
    }
