/*
 * Creates GeoLocationService, resolving its apiClient from Koin by type alone, without a
 * qualifier.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.data.remote.service.GeoLocationService
import org.koin.core.definition.Definition

internal val GeoLocationServiceDefinition: Definition<GeoLocationService> = {
    GeoLocationService(apiClient = get())
}
