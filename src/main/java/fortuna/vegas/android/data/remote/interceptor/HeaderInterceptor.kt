/*
 * Adds fixed refresh, channel and User-Agent headers to each request passing through this
 * interceptor, then removes any Content-Type header before passing the request on down the chain.
 */
package fortuna.vegas.android.data.remote.interceptor

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request().newBuilder().run {
            addHeader("refresh", "true")
            addHeader("channel", "vaos")
            addHeader("User-Agent", "Vegas 1.1.6; Android " + Build.VERSION.SDK_INT)
            build()
        }
        // Strip any Content-Type header from the outgoing request
        val headers = request.headers.newBuilder().apply { removeAll("Content-Type") }.build()
        // headers() replaces the whole header set; the three headers added above survive because
        // they are already part of request.headers.
        request = request.newBuilder().headers(headers).build()
        return chain.proceed(request)
    }
}
