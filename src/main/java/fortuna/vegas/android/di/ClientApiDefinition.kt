package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.ClientApi
import org.koin.core.definition.Definition
import org.koin.core.qualifier.named
import retrofit2.Retrofit

/**
 * The service for the Client API, created with the JSON Retrofit.
 */
internal val ClientApiDefinition: Definition<ClientApi> = {
    val retrofit: Retrofit = get(qualifier = named("Retrofit"))
    retrofit.create(ClientApi::class.java)
}
