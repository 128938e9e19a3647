package fortuna.vegas.android.di

import fortuna.vegas.android.network.auth.WebViewCookieJar
import org.koin.core.definition.Definition

/**
 * CookieManager created with the account manager.
 */
internal val CookieManagerDefinition: Definition<WebViewCookieJar> = {
    CookieManagerFactory(get())
}
