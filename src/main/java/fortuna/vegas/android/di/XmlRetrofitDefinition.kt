package fortuna.vegas.android.di

import org.koin.core.definition.Definition
import retrofit2.Retrofit

/**
 * XmlRetrofit is being created with the HttpClient, for XML Content-Type.
 */
internal val XmlRetrofitDefinition: Definition<Retrofit> = {
    RetrofitFactory.create(
        gson = get(),
        xmlSerializer = get(),
        client = get(),
        xml = true,
    )
}
