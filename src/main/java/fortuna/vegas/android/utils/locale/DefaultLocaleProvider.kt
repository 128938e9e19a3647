package fortuna.vegas.android.utils.locale

import fortuna.vegas.android.banner.Language
import fortuna.vegas.android.banner.getDefault

/**
 * The Google Play market with Romanian as the default language and English as the second one, shown
 * with the animated splash.
 */
class DefaultLocaleProvider : LocaleProvider {

    override fun isAvailable() = true

    override fun getLocales() = listOf(Language("ro", true), Language("en", false))

    override suspend fun runLocaleFlow(single: suspend (Language) -> Unit, multi: suspend (List<Language>) -> Unit) {
        val locales = getLocales()
        if (locales.size > 1) multi(locales) else single(locales.getDefault())
    }

    override fun playSplash(staticSplash: () -> Unit, animatedSplash: () -> Unit) = animatedSplash()
}
