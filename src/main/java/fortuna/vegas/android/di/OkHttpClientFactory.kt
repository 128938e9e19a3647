package fortuna.vegas.android.di

import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.network.auth.AuthInterceptor
import fortuna.vegas.android.network.auth.WebViewCookieJar
import fortuna.vegas.android.data.remote.interceptor.HeaderInterceptor
import j.a0
import java.util.concurrent.TimeUnit

/**
 * Both Retrofit instances and PasService get their client through HttpClientDefinition, so these
 * settings reach every request.
 */
internal val OkHttpClientFactory: (WebViewCookieJar) -> a0 = { cookieManager ->
    // Bodies and headers carry credentials and cookies, so they are logged in debug builds only
    val loggingInterceptor =
        j.k0.a().apply { c(if (BuildConfig.DEBUG) j.k0.a.a_2.BODY else j.k0.a.a_2.NONE) }
    a0.a().apply {
        c(20, TimeUnit.SECONDS)
        G(20, TimeUnit.SECONDS)
        a(AuthInterceptor())
        a(loggingInterceptor)
        a(HeaderInterceptor())
        d(cookieManager)
    }.b()
}
