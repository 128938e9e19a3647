/*
 * Talks to PAS through its own Retrofit instance, built on the OkHttpClient it is given, and keeps
 * a token and the PAS cookies. login, logout and getUrl each read their target address from
 * ConfigurationRepo at call time and run on Dispatchers.IO through safeApiCall, which returns a
 * Result.
 */
package fortuna.vegas.android.data.remote.service

import fortuna.vegas.android.c.b.v.response.PlayLoginResponse
import fortuna.vegas.android.c.b.v.response.UrlListResponse
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.network.auth.WebViewCookieJar
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.utils.safeApiCall as executeSafely
import kotlinx.coroutines.Dispatchers
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class PasService(
    client: OkHttpClient,
    private val cookieManager: WebViewCookieJar,
    private val configurationRepository: ConfigurationRepo,
) {

    private val retrofit: Retrofit =
        Retrofit.Builder()
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .baseUrl(BuildConfig.PAS_URL)
            .client(client)
            .build()

    private val pasApi: PasApi = retrofit.create(PasApi::class.java)

    /**
     * Starts empty and is set from outside; isTokenDifferent compares against it but never updates
     * it.
     */
    var token: String = ""

    /**
     * Reads the cookies stored for the full base URL string, path included.
     */
    private val cookieString: String?
        get() = retrofit.baseUrl().let { cookieManager.getCookie(it.toString()) }

    /**
     * Writes those cookies back under a URL built only from the base URL's scheme and host, so any
     * path or non-default port is dropped from the key.
     */
    fun saveCookies() {
        retrofit.baseUrl().let { baseUrl ->
            cookieManager.setCookie(
                to = HttpUrl.Builder().scheme(baseUrl.scheme).host(baseUrl.host).build(),
                cookies = cookieString.toString(),
            )
        }
    }

    fun getPasApi(): PasApi = pasApi

    /**
     * Returns true when the given token does not equal the stored one; the stored token is left
     * unchanged.
     */
    fun isTokenDifferent(token: String): Boolean = this.token != token

    suspend fun login(username: String, sessionToken: String): Result<PlayLoginResponse> = executeSafely(Dispatchers.IO) {
        getPasApi().authenticate(configurationRepository.getPasLoginUrl(), username, sessionToken)
    }

    suspend fun logout(): Result<UrlListResponse> = executeSafely(Dispatchers.IO) {
        getPasApi().getUrl(configurationRepository.getPasLogoutUrl())
    }

    suspend fun getUrl(urlType: String): Result<UrlListResponse> = executeSafely(Dispatchers.IO) {
        getPasApi().getUrlByType(configurationRepository.getPasGetUrl(), urlType)
    }

}
