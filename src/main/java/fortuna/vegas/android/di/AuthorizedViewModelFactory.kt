/*
 * Builds an AuthorizedViewModel from an AccountRepository, a ClientService and a Context, all
 * resolved from the Koin scope it receives.
 */
package fortuna.vegas.android.di

import android.content.Context
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.cache.repository.AccountRepository
import fortuna.vegas.android.webview.AuthorizedViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Injection parameters are ignored, and each read of this getter yields a new lambda.
 */
internal val AuthorizedViewModelFactory: Function2<Scope, DefinitionParameters, AuthorizedViewModel>
    get() = { scoped, _ ->
        AuthorizedViewModel(
            menuRepository = scoped.get<AccountRepository>(),
            clientService = scoped.get<ClientService>(),
            context = scoped.get<Context>()
        )
    }
