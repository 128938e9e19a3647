/*
 * Builds the WebViewCookieJar backed by the session store, with BuildConfig.API_URL as its cookie
 * URL, the same base URL RetrofitFactory uses.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.network.auth.WebViewCookieJar
import fortuna.vegas.android.security.session.SessionStore

internal val CookieManagerFactory: (SessionStore) -> WebViewCookieJar = { sessionStore ->
    WebViewCookieJar(
        sessionStore = sessionStore,
        cookieUrl = BuildConfig.API_URL,
    )
}
