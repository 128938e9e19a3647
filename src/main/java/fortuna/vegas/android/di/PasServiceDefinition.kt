/*
 * Creates PasService from a client, cookie manager and configuration repository, each resolved by
 * type.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.PasService
import org.koin.core.definition.Definition

internal val PasServiceDefinition: Definition<PasService> = {
    PasService(
        client = get(),
        cookieManager = get(),
        configurationRepository = get()
    )
}
