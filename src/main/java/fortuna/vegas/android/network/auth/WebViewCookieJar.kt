/*
 * Bridges OkHttp's cookie handling and the WebView cookie store. Responses write into both
 * CookieManager and SessionStore, while requests read back from CookieManager only. Because the
 * constructor replays the stored session cookies, create the jar before the first request that
 * needs them.
 */
package fortuna.vegas.android.network.auth

import android.webkit.CookieManager
import fortuna.vegas.android.security.session.SessionStore
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * OkHttp's cookies live in the WebView's CookieManager, so the web pages the app opens share the
 * backend session. The session cookies are also kept in the SessionStore, which outlives the
 * CookieManager; they are put back for cookieUrl when the jar is created.
 */
class WebViewCookieJar(
    private val sessionStore: SessionStore,
    cookieUrl: String,
) : CookieJar {

    private val cookieManager: CookieManager = CookieManager.getInstance()

    init {
        sessionStore.cookies.forEach { (name, value) -> cookieManager.setCookie(cookieUrl, "$name=$value") }
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { cookieManager.setCookie(url.toString(), it.toString()) }
        // Each cookie is written in its full Set-Cookie form, so attributes such as path and
        // expiry reach CookieManager as well; SessionStore receives the whole list.
        sessionStore.saveCookies(cookies)
    }

    /**
     * CookieManager returns only name=value pairs, so each parsed Cookie gets url's host and
     * default attributes. Pairs that Cookie.parse rejects are dropped, and no stored cookies
     * yields an empty list.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        getCookie(url.toString())?.split(';')?.mapNotNull { Cookie.parse(url, it.trim()) } ?: emptyList()

    /**
     * The cookies for url as a request header value, e.g. "SESSION=abc; pt-tmp=x|y", or null.
     */
    fun getCookie(url: String): String? = cookieManager.getCookie(url)

    /**
     * Sets each "name=value" of a cookie header value for the given URL.
     */
    fun setCookie(to: HttpUrl, cookies: String) {
        // Empty segments are skipped, for example the trailing one in "a=1; b=2;", so only a and b
        // are set.
        cookies.split(';').map { it.trim() }.filter { it.isNotEmpty() }
            .forEach { cookieManager.setCookie(to.toString(), it) }
    }

    fun clearCookies() {
        // Removal runs without a completion callback, and flush then persists the store;
        // SessionStore is not touched here.
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }
}
