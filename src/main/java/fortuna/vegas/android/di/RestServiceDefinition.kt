package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.RestService
import org.koin.core.definition.Definition

/**
 * The apiClient argument resolves by type, so exactly one match must exist.
 */
internal val RestServiceDefinition: Definition<RestService> = {
    RestService(apiClient = get())
}
