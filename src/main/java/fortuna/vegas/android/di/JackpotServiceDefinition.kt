/*
 * Creates JackpotService from two API clients, each resolved from Koin by type alone.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.JackpotService
import org.koin.core.definition.Definition

internal val JackpotServiceDefinition: Definition<JackpotService> = {
    JackpotService(
        playtechApiClient = get(),
        thirdPartyApiClient = get()
    )
}
