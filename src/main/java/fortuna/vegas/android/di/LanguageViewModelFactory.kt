/*
 * Builds a LanguageViewModel from the scope's LocaleProvider and UserDataStore, ignoring injection
 * parameters.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.presentation.main.LanguageViewModel
import fortuna.vegas.android.utils.locale.LocaleProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The LocaleProvider is passed as marketConfig, the same parameter name that HomeViewModel and
 * SplashViewModel use.
 */
internal val LanguageViewModelFactory: Function2<Scope, DefinitionParameters, LanguageViewModel>
    get() = { scoped, _ ->
        LanguageViewModel(
            marketConfig = scoped.get<LocaleProvider>(),
            dataPersistence = scoped.get<UserDataStore>()
        )
    }
