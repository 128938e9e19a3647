/*
 * Sends a suspend GET to a caller-supplied URL and parses the reply into a list of third-party
 * jackpot ticker items.
 */
package fortuna.vegas.android.data.remote.service

import fortuna.vegas.android.c.b.v.response.JackpotTickersThirdPartyResponseItem
import retrofit2.http.GET
import retrofit2.http.Url

interface ThirdPartyApi {
    @GET
    suspend fun getTickers(@Url url: String): List<JackpotTickersThirdPartyResponseItem>
}
