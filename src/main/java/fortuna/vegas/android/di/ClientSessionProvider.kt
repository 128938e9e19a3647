/*
 * Adapts ClientSessionFactory to the Koin definition signature: both of its arguments are resolved
 * from the scope by type, and the definition parameters are ignored.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.utils.managers.url.UrlProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ClientSessionProvider : (Scope, DefinitionParameters) -> UrlProvider {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UrlProvider {
        return ClientSessionFactory.invoke(
                scope.get(), scope.get()
        )
    }
}
