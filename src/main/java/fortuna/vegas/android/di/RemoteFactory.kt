/*
 * Creates the configuration repository, pairing the local Room database with the REST service so
 * ConfigurationRepoImpl receives both. dataModule keeps the result as a single.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.configuration.ConfigurationRepoImpl
import fortuna.vegas.android.data.local.database.AppDatabase

internal object RemoteFactory {
    operator fun invoke(
        appDatabase: AppDatabase,
        restService: RestService
    ): ConfigurationRepo {
        return ConfigurationRepoImpl(appDatabase, restService)
    }
}
