/*
 * Declares Retrofit suspend endpoints for the client account: login and logout, consent and terms,
 * waiting messages, bonus submission, keep-alive, contact mail, URL lookup, verification,
 * overview, password change and favourite games. Paths are relative, so they resolve against the
 * base URL of whichever Retrofit instance creates this interface. Several endpoints carry their
 * inputs as request headers instead of a body.
 */
package fortuna.vegas.android.data.remote.service

import fortuna.vegas.android.c.b.v.request.ChangePasswordBody
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.c.b.v.response.BonusItem
import fortuna.vegas.android.c.b.v.response.ChangePasswordResponse
import fortuna.vegas.android.c.b.v.response.LoginResponse
import fortuna.vegas.android.c.b.v.response.UrlResponse
import fortuna.vegas.android.c.b.v.response.VerifyPhoneResponse
import fortuna.vegas.android.model.ClientEntity
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query

interface ClientApi {

    @POST("v1/client/login")
    suspend fun login(@Body request: LoginBody): LoginResponse

    /**
     * All three values travel as request headers, and the POST has no body.
     */
    @POST("client/setconsent")
    suspend fun setConsent(
        @Header("status") status: String,
        @Header("clientId") clientId: Int,
        @Header("username") username: String
    ): Any

    /**
     * Both arguments use the same query name, so the request carries two type parameters, as in
     * type=A&type=B.
     */
    @GET("client/waitingMessages")
    suspend fun getWaitingMessages(
        @Query("type") firstType: String,
        @Query("type") secondType: String
    ): List<BonusItem>

    /**
     * The static accepts header is always sent; when tcVersion is null, Retrofit leaves out the
     * version header.
     */
    @Headers("accepts: true")
    @POST("client/acceptTC")
    suspend fun acceptTerms(@Header("version") tcVersion: String?): ResponseBody

    @POST("v1/bonus/submit")
    suspend fun submitBonus(
        @Query("bonusIdentifier") bonusIdentifier: String,
        @Query("accept") accept: Boolean
    ): ResponseBody

    @POST("client/logout")
    suspend fun logout(@Body body: LoginBody): Any

    @GET("client/keepalive")
    suspend fun keepAlive(): ResponseBody

    @Multipart
    @POST("mail/send")
    suspend fun sendMail(
        @Part("firstName") firstname: RequestBody,
        @Part("surName") lastname: RequestBody,
        @Part("userName") username: RequestBody,
        @Part("email") email: RequestBody,
        @Part("topic") topic: RequestBody,
        @Part("message") message: RequestBody,
        @Part("osVersion") osVersion: RequestBody,
        @Part("appVersion") appVersion: RequestBody,
        @Part("phoneVersion") model: RequestBody
    ): ResponseBody

    @GET("client/getUrlResponse")
    suspend fun getUrlResponse(@Header("urlType") urlType: String): UrlResponse

    @POST("client/verify")
    suspend fun verifyClient(@Header("code") captchaCode: String): VerifyPhoneResponse

    /**
     * A POST with no body and no parameters; the reply is parsed straight into ClientEntity.
     */
    @POST("v1/client/overview")
    suspend fun getOverview(): ClientEntity

    @POST("client/changepassword")
    suspend fun changePassword(@Body request: ChangePasswordBody): ChangePasswordResponse

    /**
     * The same path with PUT adds a game, with DELETE removes it, and with GET below lists the
     * stored ids.
     */
    @PUT("client/favourite/game/{id}")
    suspend fun setFavouriteGame(@Path("id") id: String): Boolean

    @DELETE("client/favourite/game/{id}")
    suspend fun removeFavouriteGame(@Path("id") id: String): Boolean

    @GET("client/favourite/game/")
    suspend fun getFavouriteGames(): List<String>

}
