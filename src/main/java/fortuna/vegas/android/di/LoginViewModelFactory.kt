/*
 * Creates a LoginViewModel from the user data store, session manager, EncryptedValueCodec and
 * Context found in the scope.
 */
package fortuna.vegas.android.di

import android.content.Context
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.login.LoginViewModel
import fortuna.vegas.android.utils.crypto.EncryptedValueCodec
import fortuna.vegas.android.utils.client.SessionManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Context must be defined in this scope. Without it the lookup throws after the first three
 * dependencies have already been resolved.
 */
internal val LoginViewModelFactory: Function2<Scope, DefinitionParameters, LoginViewModel>
    get() = { scoped, _ ->
        LoginViewModel(
            dataPersistence = scoped.get<UserDataStore>(),
            clientManager = scoped.get<SessionManager>(),
            security = scoped.get<EncryptedValueCodec>(),
            context = scoped.get<Context>()
        )
    }
