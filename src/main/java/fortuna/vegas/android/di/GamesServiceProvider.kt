/*
 * Koin definition that resolves all five GamesServiceFactory arguments from the scope and ignores
 * the definition parameters. Each get() takes its type from its argument position.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.utils.game.AccountSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object GamesServiceProvider : (Scope, DefinitionParameters) -> AccountSource {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AccountSource {
        return GamesServiceFactory.invoke(
                scope.get(), scope.get(), scope.get(), scope.get(),
                scope.get()
        )
    }
}
