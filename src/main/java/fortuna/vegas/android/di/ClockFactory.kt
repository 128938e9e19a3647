/*
 * Koin definition for LocaleProvider that ignores scope and parameters and delegates to
 * ClockProvider for a new instance.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.utils.locale.LocaleProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ClockFactory : (Scope, DefinitionParameters) -> LocaleProvider {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LocaleProvider {
        return ClockProvider.invoke()
    }
}
