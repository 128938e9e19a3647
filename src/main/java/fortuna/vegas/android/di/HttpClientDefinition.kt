package fortuna.vegas.android.di

import okhttp3.OkHttpClient
import org.koin.core.definition.Definition

/**
 * HttpClient is being created with the interceptors and the Cookie Manager.
 */
internal val HttpClientDefinition: Definition<OkHttpClient> = {
    OkHttpClientFactory(get())
}
