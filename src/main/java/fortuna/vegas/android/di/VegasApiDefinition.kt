package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.VegasApi
import org.koin.core.definition.Definition
import org.koin.core.qualifier.named
import retrofit2.Retrofit

/**
 * The service for the Vegas API, created with the JSON Retrofit.
 */
internal val VegasApiDefinition: Definition<VegasApi> = {
    val retrofit: Retrofit = get(qualifier = named("Retrofit"))
    retrofit.create(VegasApi::class.java)
}
