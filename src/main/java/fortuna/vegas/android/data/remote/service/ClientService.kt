/*
 * Wraps the remote client endpoints and the cookie and session state that goes with them. Each
 * suspend method hands its call to safeApiCall on Dispatchers.IO and returns the Result it gives
 * back. The cookie helpers all read the header that the WebViewCookieJar holds for the Retrofit
 * base URL, and they either copy it back or pull single values out of it. Session timing lives in
 * SessionStore, and clearSession resets the jar and the store together.
 */
package fortuna.vegas.android.data.remote.service

import android.content.ContentResolver
import android.os.Build
import fortuna.vegas.android.model.ClientEntity
import fortuna.vegas.android.c.b.v.request.ChangePasswordBody
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.c.b.v.request.withDeviceInfo
import fortuna.vegas.android.c.b.v.response.BonusItem
import fortuna.vegas.android.c.b.v.response.ChangePasswordResponse
import fortuna.vegas.android.c.b.v.response.LoginResponse
import fortuna.vegas.android.c.b.v.response.UrlResponse
import fortuna.vegas.android.c.b.v.response.VerifyPhoneResponse
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.network.auth.WebViewCookieJar
import fortuna.vegas.android.security.session.SessionStore
import fortuna.vegas.android.utils.safeApiCall
import fortuna.vegas.android.utils.toLocaleLowerCase
import kotlinx.coroutines.Dispatchers
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit

class ClientService(
    private val clientApi: ClientApi,
    private val cookieManager: WebViewCookieJar,
    private val retrofit: Retrofit,
    private val sessionStore: SessionStore,
    private val contentResolver: ContentResolver,
) {

    // Cookies are stored for the base URL's scheme and host only
    fun storeCookies() {
        // The cookie header is read for the full base URL, then written back under a URL built
        // from only its scheme and host.
        val url = retrofit.baseUrl()
        val builder = HttpUrl.Builder()
            .scheme(url.scheme)
            .host(url.host)
            .build()
        cookieManager.setCookie(builder, this.getCookieHeader().toString())
    }

    fun getCookieHeader(): String? = cookieManager.getCookie(retrofit.baseUrl().toString())

    /**
     * Builds a fixed three-part cookie string from the stored header; for example "JSESSIONID=abc;
     * pt-pid=42; pt-tmp=x|y" gives "jsessionid=abc;pt-pid=42;pt-tmp=x;". A missing cookie leaves
     * its bare prefix, and a second match appends its value to the first.
     */
    fun buildCookieString(): String {
        var jsessionId = "jsessionid="
        var ptPid = "pt-pid="
        var ptTmp = "pt-tmp="

        for (cookie in getCookieHeader()?.split(';') ?: emptyList()) {
            val split = cookie.split("=")
            // Only the text between the first and second '=' is kept, and a segment with no '='
            // contributes an empty value.
            val value = split.getOrNull(1) ?: ""

            // Checks run in this order, so a segment whose lowercased text contains "session"
            // never reaches the pt-pid or pt-tmp branches.
            when {
                cookie.toLocaleLowerCase().contains("session") -> jsessionId += value
                cookie.toLocaleLowerCase().contains("pt-pid") -> ptPid += value
                // Only the part before the first '|' is kept; "x|y" becomes "x".
                cookie.toLocaleLowerCase().contains("pt-tmp") -> ptTmp += value.split("|")[0]
            }
        }
        return "$jsessionId;$ptPid;$ptTmp;"
    }

    suspend fun clientOverview(): Result<ClientEntity> = safeApiCall(Dispatchers.IO) {
        clientApi.getOverview()
    }

    suspend fun login(body: LoginBody): Result<LoginResponse> = safeApiCall(Dispatchers.IO) {
        // The login body is extended through withDeviceInfo with the content resolver before it is
        // sent; logout sends its body unchanged.
        val params = body.withDeviceInfo(contentResolver)
        clientApi.login(params)
    }

    suspend fun logout(body: LoginBody): Result<Any> = safeApiCall(Dispatchers.IO) {
        clientApi.logout(body)
    }

    suspend fun changePassword(body: ChangePasswordBody): Result<ChangePasswordResponse> =
        safeApiCall(Dispatchers.IO) {
            clientApi.changePassword(body)
        }

    suspend fun verifyPhoneNumber(phoneNumber: String): Result<VerifyPhoneResponse> = safeApiCall(Dispatchers.IO) {
            clientApi.verifyClient(phoneNumber)
        }

    suspend fun getGameUrl(urlType: String): Result<UrlResponse> = safeApiCall(Dispatchers.IO) {
        clientApi.getUrlResponse(urlType)
    }

    suspend fun getFavorites(): Result<List<String>> = safeApiCall(Dispatchers.IO) {
        clientApi.getFavouriteGames()
    }

    suspend fun addFavorite(gameId: String): Result<Boolean> = safeApiCall(Dispatchers.IO) {
        clientApi.setFavouriteGame(gameId)
    }

    suspend fun removeFavorite(gameId: String): Result<Boolean> = safeApiCall(Dispatchers.IO) {
        clientApi.removeFavouriteGame(gameId)
    }

    suspend fun getBonusMessages(): Result<List<BonusItem>> = safeApiCall(Dispatchers.IO) {
        // The waiting messages are always requested with the fixed arguments "LOGIN" and "BONUS".
        clientApi.getWaitingMessages("LOGIN", "BONUS")
    }

    suspend fun keepAlive(): Result<ResponseBody> = safeApiCall(Dispatchers.IO) {
        clientApi.keepAlive()
    }

    /**
     * Uses the last header segment containing "pt-tmp" and returns its value up to the first '|',
     * or an empty string when there is no header or no such segment.
     */
    fun getPtTmpValue(): String {
        return getCookieHeader()?.let {
            it.split(";").lastOrNull { c -> c.contains("pt-tmp") }
                ?.split("=")?.get(1)
                ?.split("|")?.get(0)
        } ?: ""
    }

    fun getSessionTimestamp(): Long? {
        return sessionStore.sessionStart
    }

    fun setSessionTime(time: Long) {
        // The stored start is the millisecond argument divided by 1000 using integer division, so
        // 12345678 becomes 12345.
        sessionStore.sessionStart = time / 1000
    }

    /**
     * Cookies are cleared first, then the store, and sessionStart is set to null explicitly after
     * the store is cleared.
     */
    fun clearSession() {
        cookieManager.clearCookies()
        sessionStore.clearSession()
        sessionStore.sessionStart = null
    }

    suspend fun setGdpr(status: String, clientId: Int, username: String): Result<Any> =
        safeApiCall(Dispatchers.IO) {
            clientApi.setConsent(status, clientId, username)
        }

    suspend fun submitBonusDecision(answer: Boolean, id: String): Result<ResponseBody> =
        safeApiCall(Dispatchers.IO) {
            // The API takes the id before the answer, the reverse of this method's parameter
            // order.
            clientApi.submitBonus(id, answer)
        }

    suspend fun submitForm(
        firstname: String,
        lastname: String,
        username: String,
        email: String,
        topic: String,
        message: String
    ): Result<ResponseBody> = safeApiCall(Dispatchers.IO) {
        // The device name is the brand and model joined by a space; it is sent along with the OS
        // release and a fixed app version string.
        val deviceName = "${Build.BRAND} ${Build.MODEL}"
        // Every field goes to sendMail as a separate text/plain request body.
        val mediaType = "text/plain".toMediaTypeOrNull()

        clientApi.sendMail(
            firstname = firstname.toRequestBody(mediaType),
            lastname = lastname.toRequestBody(mediaType),
            username = username.toRequestBody(mediaType),
            email = email.toRequestBody(mediaType),
            topic = topic.toRequestBody(mediaType),
            message = message.toRequestBody(mediaType),
            osVersion = Build.VERSION.RELEASE.toRequestBody(mediaType),
            appVersion = "1.1.6".toRequestBody(mediaType),
            model = deviceName.toRequestBody(mediaType)
        )
    }

    suspend fun acceptTermsAndConditions(tcVersion:String?): Result<ResponseBody> = safeApiCall(Dispatchers.IO) {
        // The version is passed through as given, including null.
        clientApi.acceptTerms(tcVersion)
    }
}
