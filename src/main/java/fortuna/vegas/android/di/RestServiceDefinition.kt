package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.RestService
import org.koin.core.definition.Definition

/**
 * The api argument resolves by type, so exactly one match must exist.
 */
internal val RestServiceDefinition: Definition<RestService> = {
    RestService(api = get())
}
