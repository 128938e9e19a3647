package fortuna.vegas.android.utils.locale

import fortuna.vegas.android.banner.Language

/**
 * The market this build serves: whether its store rules apply, its languages and its splash.
 */
interface LocaleProvider {
    /** True where the app is distributed through Google Play, so the Google Play rules apply. */
    fun isAvailable(): Boolean

    /** The market's languages, exactly one of them the default; a new list on every call. */
    fun getLocales(): List<Language>

    /** Runs [single] with the one language of a single-language market, else [multi] with all. */
    suspend fun runLocaleFlow(single: suspend (Language) -> Unit, multi: suspend (List<Language>) -> Unit)

    /** Runs the splash variant of the market: [staticSplash] or [animatedSplash]. */
    fun playSplash(staticSplash: () -> Unit, animatedSplash: () -> Unit)
}
