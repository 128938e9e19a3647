package fortuna.vegas.android.di

import fortuna.vegas.android.network.auth.WebViewCookieJar
import fortuna.vegas.android.security.session.SessionStore

/**
 * Same URL as RetrofitFactory's base URL; change both together.
 */
internal val CookieManagerFactory: (SessionStore) -> WebViewCookieJar = { accountManager ->
    WebViewCookieJar(
        accountManager = accountManager,
        cookieUrl = "https://m-dc1.api.example/api/v3_14_0/",
    )
}
