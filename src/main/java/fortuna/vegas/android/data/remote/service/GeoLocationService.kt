/*
 * Wraps the geolocation endpoint so that the call runs on Dispatchers.IO through the shared
 * safeApiCall helper and returns a Result instead of a raw CountryInfo.
 */
package fortuna.vegas.android.data.remote.service

import fortuna.vegas.android.c.b.v.response.CountryInfo
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.utils.safeApiCall as executeSafely
import kotlinx.coroutines.Dispatchers

class GeoLocationService(
    private val apiClient: GeoLocationApi,
) {

    suspend fun getGeoLocation(url: String): Result<CountryInfo> = executeSafely(Dispatchers.IO) {
        apiClient.getLocation(url)
    }

}
