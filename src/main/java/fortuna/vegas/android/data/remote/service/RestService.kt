/*
 * Exposes the backend endpoints of VegasApi as suspend functions that return a Result instead of a
 * raw response. Each method hands its single VegasApi call to safeApiCall, imported as apiCall,
 * together with Dispatchers.IO. The class holds no state besides the injected client, so its
 * methods can be called in any order.
 */
package fortuna.vegas.android.data.remote.service

import fortuna.vegas.android.c.b.v.request.NotificationBody
import fortuna.vegas.android.c.b.v.response.AppConfig
import fortuna.vegas.android.c.b.v.response.PlayerStatisticsResponse
import fortuna.vegas.android.c.b.v.response.GamesResponse
import fortuna.vegas.android.c.b.v.response.HomeSection
import fortuna.vegas.android.c.b.v.response.TimestampedTranslations
import fortuna.vegas.android.c.b.v.response.MultipleTranslationsResponse
import fortuna.vegas.android.c.b.v.response.VersionInfo
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.utils.safeApiCall as apiCall
import kotlinx.coroutines.Dispatchers

class RestService(private val apiClient: VegasApi) {

    suspend fun getVersionInfo(): Result<VersionInfo> = apiCall(Dispatchers.IO) {
        apiClient.getVersionInfo()
    }

    suspend fun getConfiguration(): Result<AppConfig> = apiCall(Dispatchers.IO) {
        apiClient.getConfiguration()
    }

    suspend fun getHomepage(): Result<List<HomeSection>> = apiCall(Dispatchers.IO) {
        apiClient.getHomepage()
    }

    /**
     * The wrapper name and the client method differ, so look for getGames when tracing this call.
     */
    suspend fun getGamesAndCategories(): Result<GamesResponse> = apiCall(Dispatchers.IO) {
        apiClient.getGames()
    }

    /**
     * Timestamp and device pass through unchanged, with no defaults or checks here, so any value
     * the caller gives reaches the client as is.
     */
    suspend fun getTranslations(timestamp: Long, device: String): Result<TimestampedTranslations> = apiCall(Dispatchers.IO) {
        apiClient.getTranslations(timestamp, device)
    }

    /**
     * Unlike getTranslations, this also sends the locales and returns a MultipleTranslationsResponse.
     */
    suspend fun getMultipleTranslations(timestamp: Long, device: String, locales: String): Result<MultipleTranslationsResponse> = apiCall(Dispatchers.IO) {
        apiClient.getMultilangTranslations(timestamp, device, locales)
    }

    suspend fun getPlayerStatistics(): Result<PlayerStatisticsResponse> = apiCall(Dispatchers.IO) {
        apiClient.getPlayerStatistics()
    }

    /**
     * Maps the arguments onto NotificationBody: token becomes fcmToken and enable becomes
     * mkt, so passing false asks to unsubscribe. The reply is typed as Any, so callers get
     * no typed fields from it.
     */
    suspend fun setNotifications(token: String, enable: Boolean, platform: String, application: String, username: String): Result<Any> {
        // The body is built on the caller's dispatcher; only configureNotify runs inside apiCall
        // with Dispatchers.IO.
        val body = NotificationBody(
            fcmToken = token,
            mkt = enable,
            platform = platform,
            application = application,
            username = username
        )
        return apiCall(Dispatchers.IO) {
            apiClient.configureNotify(body)
        }
    }
}
