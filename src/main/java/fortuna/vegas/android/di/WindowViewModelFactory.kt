/*
 * Creates a WindowViewModel from the KeyboardController in the scope.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.ui.keyboard.KeyboardController
import fortuna.vegas.android.utils.keyboard.WindowViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The controller is passed positionally, and any injection parameters are discarded.
 */
internal val WindowViewModelFactory: Function2<Scope, DefinitionParameters, WindowViewModel>
    get() = { scoped, _ ->
        WindowViewModel(scoped.get<KeyboardController>())
    }
