/*
 * Fetches Playtech jackpot tickers from a caller-given URL and returns a Call that the caller must
 * run; each request sends fixed Content-Type text/xml and Accept-Charset utf-8 headers.
 */
package fortuna.vegas.android.data.remote.service

import fortuna.vegas.android.c.b.v.response.JackpotRequest
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

interface PlaytechApi {
    @Headers("Content-Type: text/xml", "Accept-Charset: utf-8")
    @GET
    fun getTickers(@Url url: String): Call<JackpotRequest>
}
