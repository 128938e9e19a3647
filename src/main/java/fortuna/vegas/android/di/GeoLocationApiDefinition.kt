/*
 * Makes GeoLocationApi for Koin from the Retrofit bound under the "Retrofit" qualifier; resolution
 * fails if no Retrofit has that name.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.GeoLocationApi
import org.koin.core.definition.Definition
import org.koin.core.qualifier.named
import retrofit2.Retrofit

internal val GeoLocationApiDefinition: Definition<GeoLocationApi> = {
    val retrofit: Retrofit = get(qualifier = named("Retrofit"))
    retrofit.create(GeoLocationApi::class.java)
}
