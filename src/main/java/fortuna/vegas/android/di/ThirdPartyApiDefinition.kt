package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.ThirdPartyApi
import org.koin.core.definition.Definition
import org.koin.core.qualifier.named
import retrofit2.Retrofit

/**
 * The service for the Third Party API, created with the JSON Retrofit.
 */
internal val ThirdPartyApiDefinition: Definition<ThirdPartyApi> = {
    val retrofit: Retrofit = get(qualifier = named("Retrofit"))
    retrofit.create(ThirdPartyApi::class.java)
}
