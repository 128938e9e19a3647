/*
 * Declares the app backend endpoints: configuration and version info, single and multi-language
 * translations, games, homepage sections, player statistics and notification setup.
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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface VegasApi {

    /**
     * Get application configuration.
     */
    @GET("app/configuration?type=VAOS")
    suspend fun getConfiguration(): AppConfig

    /**
     * The VAOS type is fixed in the query string here and in getConfiguration, so callers cannot
     * choose it.
     */
    @GET("app/version/info?type=VAOS")
    suspend fun getVersionInfo(): VersionInfo

    /**
     * The timestamp and platform travel as request headers, not query parameters.
     */
    @GET("translations")
    suspend fun getTranslations(@Header("timestamp") timestamp: Long, @Header("platform") device: String): TimestampedTranslations

    /**
     * Works like getTranslations, with an added locales header that carries all the requested
     * locales in one string.
     */
    @GET("multilang/translations")
    suspend fun getMultilangTranslations(@Header("timestamp") timestamp: Long, @Header("platform") device: String, @Header("locales") locales: String): MultipleTranslationsResponse

    @GET("vegasapp/games")
    suspend fun getGames(): GamesResponse

    /**
     * Sends the notification settings as the request body; the reply is typed Any, so its content
     * is not checked.
     */
    @POST("notify/configure")
    suspend fun configureNotify(@Body data: NotificationBody): Any

    @GET("playerStatistics")
    suspend fun getPlayerStatistics(): PlayerStatisticsResponse

    @GET("vegasapp/homepage")
    suspend fun getHomepage(): List<HomeSection>
}
