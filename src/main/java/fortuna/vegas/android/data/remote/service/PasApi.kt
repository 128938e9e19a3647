/*
 * Declares the PAS endpoints. Each takes its full target address through @Url, so the host is
 * chosen at call time, and query parameters carry the username, token or URL types.
 */
package fortuna.vegas.android.data.remote.service

import fortuna.vegas.android.c.b.v.response.PlayLoginResponse
import fortuna.vegas.android.c.b.v.response.UrlListResponse
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface PasApi {
    /**
     * A null token makes Retrofit drop the sessionToken parameter from the query.
     */
    @POST
    suspend fun authenticate(
        @Url pasHost: String,
        @Query("username") username: String,
        @Query("sessionToken") token: String?,
    ): PlayLoginResponse

    @POST
    suspend fun getUrl(@Url pasHost: String): UrlListResponse

    @GET
    suspend fun getUrlByType(
        @Url pasHost: String,
        @Query("urlTypeList") urlTypes: String,
    ): UrlListResponse
}
