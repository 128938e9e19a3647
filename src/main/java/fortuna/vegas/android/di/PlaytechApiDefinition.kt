package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.PlaytechApi
import org.koin.core.definition.Definition
import org.koin.core.qualifier.named
import retrofit2.Retrofit

/**
 * The service for the XML API, created with the XML Retrofit.
 */
internal val PlaytechApiDefinition: Definition<PlaytechApi> = {
    val retrofit: Retrofit = get(qualifier = named("XmlRetrofit"))
    retrofit.create(PlaytechApi::class.java)
}
