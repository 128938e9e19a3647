/*
 * Builds the UrlProvider by passing a session manager and a configuration repository to a new
 * ConfigUrlProvider, creating a fresh instance on each call.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.managers.url.ConfigUrlProvider
import fortuna.vegas.android.utils.managers.url.UrlProvider

object ClientSessionFactory : (SessionManager, ConfigurationRepo) -> UrlProvider {
    override fun invoke(clientManager: SessionManager, configurationRepository: ConfigurationRepo): UrlProvider {
        return ConfigUrlProvider(clientManager, configurationRepository)
    }
}
