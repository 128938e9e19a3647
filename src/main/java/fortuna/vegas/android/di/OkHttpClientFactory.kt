/*
 * Builds an OkHttpClient with 20-second connect and read timeouts, three application interceptors
 * and the given cookie jar for storing and sending cookies.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.network.auth.AuthInterceptor
import fortuna.vegas.android.network.auth.WebViewCookieJar
import fortuna.vegas.android.data.remote.interceptor.HeaderInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

internal val OkHttpClientFactory: (WebViewCookieJar) -> OkHttpClient = { cookieManager ->
    // Bodies and headers carry credentials and cookies, so they are logged in debug builds only
    val loggingInterceptor =
        HttpLoggingInterceptor().apply { level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE }
    OkHttpClient.Builder().apply {
        connectTimeout(20, TimeUnit.SECONDS)
        readTimeout(20, TimeUnit.SECONDS)
        // Interceptors run in the order added, so the logger sees the request after
        // AuthInterceptor but before anything HeaderInterceptor adds.
        addInterceptor(AuthInterceptor())
        addInterceptor(loggingInterceptor)
        addInterceptor(HeaderInterceptor())
        cookieJar(cookieManager)
    }.build()
}
