package fortuna.vegas.android.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Every definition here is a single, so each is built lazily on first request and shared for the
 * container's lifetime.
 */
val ServiceModule: Module = module {
    single { androidContext().contentResolver }
    single { GsonProvider.invoke() }
    single { SerializerProvider.invoke() }
    single(definition = HttpClientDefinition)

    // Both Retrofit instances have the same type, so the names keep them apart; consumers must ask
    // by name.
    single(named("Retrofit"), definition = JsonRetrofitDefinition)
    single(named("XmlRetrofit"), definition = XmlRetrofitDefinition)

    single(definition = ApiServiceDefinition)
    single(definition = ClientRepositoryDefinition)

    single(definition = PersistenceServiceDefinition)
    single(definition = GameServiceDefinition)
    single(definition = XmlApiServiceDefinition)
    single(definition = ClientServiceDefinition)
    single(definition = GameSessionDefinition)
    single(definition = RestServiceDefinition)
    single(definition = SessionDefinition)

    single(definition = CookieManagerDefinition)
    single(definition = GameHelperDefinition)
    single(definition = PasServiceDefinition)
}
