/*
 * Builds a SplashViewModel from five scoped dependencies: the category and configuration
 * repositories, the REST and geolocation services, and the locale provider.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.GeoLocationService
import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.repository.category.CategoryRepo
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.presentation.splash.SplashViewModel
import fortuna.vegas.android.utils.locale.LocaleProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Resolution runs in argument order, so a missing CategoryRepo throws before the other four are
 * looked up. Injection parameters are ignored.
 */
internal val SplashViewModelFactory: Function2<Scope, DefinitionParameters, SplashViewModel>
    get() = { scoped, _ ->
        SplashViewModel(
            categoryRepository = scoped.get<CategoryRepo>(),
            configurationRepository = scoped.get<ConfigurationRepo>(),
            restService = scoped.get<RestService>(),
            geoLocationService = scoped.get<GeoLocationService>(),
            marketConfig = scoped.get<LocaleProvider>()
        )
    }
