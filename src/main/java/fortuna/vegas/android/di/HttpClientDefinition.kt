package fortuna.vegas.android.di

import j.a0
import org.koin.core.definition.Definition

/**
 * HttpClient is being created with the interceptors and the Cookie Manager.
 */
internal val HttpClientDefinition: Definition<a0> = {
    OkHttpClientFactory(get())
}
