/*
 * Registers the networking stack as singletons. It holds the content resolver, the JSON and
 * serializer helpers and the HTTP client. It adds two Retrofit instances and the API, service,
 * cookie and session objects defined in terms of them.
 */
package fortuna.vegas.android.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

val ServiceModule: Module = module {
    // androidContext() works only if Koin was started with an Android context.
    single { androidContext().contentResolver }
    single { GsonProvider.invoke() }
    single { SerializerProvider.invoke() }
    single(definition = HttpClientDefinition)

    // The names keep the JSON and XML Retrofit instances apart, so definitions that need one must
    // request it by name.
    single(named("Retrofit"), definition = JsonRetrofitDefinition)
    single(named("XmlRetrofit"), definition = XmlRetrofitDefinition)

    single(definition = ClientApiDefinition)
    single(definition = VegasApiDefinition)

    single(definition = GeoLocationApiDefinition)
    single(definition = ThirdPartyApiDefinition)
    single(definition = PlaytechApiDefinition)
    single(definition = ClientServiceDefinition)
    single(definition = JackpotServiceDefinition)
    single(definition = RestServiceDefinition)
    single(definition = GeoLocationServiceDefinition)

    single(definition = CookieManagerDefinition)
    single(definition = SessionManagerDefinition)
    single(definition = PasServiceDefinition)
}
