/*
 * An OkHttp interceptor that passes every request on untouched and returns the chain's response as
 * it is.
 */
package fortuna.vegas.android.network.auth

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The backend session travels as the SESSION cookie that WebViewCookieJar adds, so requests pass
 * on unchanged.
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
