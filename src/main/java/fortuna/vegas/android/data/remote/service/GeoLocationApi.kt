/*
 * Issues a GET to a URL the caller supplies and parses the reply as CountryInfo.
 */
package fortuna.vegas.android.data.remote.service

import fortuna.vegas.android.c.b.v.response.CountryInfo
import retrofit2.http.GET
import retrofit2.http.Url

interface GeoLocationApi {
    @GET
    suspend fun getLocation(@Url url: String): CountryInfo
}
