package fortuna.vegas.android.di

import org.koin.core.definition.Definition
import retrofit2.Retrofit

/**
 * JsonRetrofit is being created with the HttpClient, for JSON Content-Type.
 */
internal val JsonRetrofitDefinition: Definition<Retrofit> = {
    RetrofitFactory.create(
        gson = get(),
        xmlSerializer = get(),
        client = get(),
        xml = false,
    )
}
