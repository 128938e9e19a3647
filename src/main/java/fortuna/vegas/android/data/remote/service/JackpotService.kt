/*
 * Fetches jackpot ticker data from two sources at caller-given URLs. The third-party feed runs as
 * a suspend call on Dispatchers.IO through safeApiCall and comes back as a Result.
 */
package fortuna.vegas.android.data.remote.service

import fortuna.vegas.android.c.b.v.response.JackpotRequest
import fortuna.vegas.android.c.b.v.response.JackpotTickersThirdPartyResponseItem
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.utils.safeApiCall as executeSafely
import kotlinx.coroutines.Dispatchers
import retrofit2.Call

class JackpotService(
    private val playtechApiClient: PlaytechApi,
    private val thirdPartyApiClient: ThirdPartyApi,
) {

    /**
     * Returns the Retrofit Call without running it, so the caller must execute or enqueue it and
     * handle failures itself.
     */
    fun getPlaytechTickers(url: String): Call<JackpotRequest> {
        return playtechApiClient.getTickers(url)
    }

    suspend fun getThirdPartyTickers(url: String): Result<List<JackpotTickersThirdPartyResponseItem>> = executeSafely(Dispatchers.IO) {
        thirdPartyApiClient.getTickers(url)
    }

}
