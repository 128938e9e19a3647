/*
 * Koin builds ClientService from the client API, cookie manager, session store, content resolver
 * and the Retrofit bound under "Retrofit".
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.ClientService
import org.koin.core.definition.Definition
import org.koin.core.qualifier.named

internal val ClientServiceDefinition: Definition<ClientService> = {
    ClientService(
        clientApi = get(),
        cookieManager = get(),
        retrofit = get(qualifier = named("Retrofit")),
        sessionStore = get(),
        contentResolver = get(),
    )
}
