/*
 * Adds three single definitions to a Koin module, built from ClockFactory, GamesServiceProvider
 * and ClientSessionProvider.
 */
package fortuna.vegas.android.di

import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.game.AccountSource
import fortuna.vegas.android.utils.managers.url.UrlProvider
import org.koin.core.module.Module

/**
 * This runs as an extension lambda on the Module being declared.
 */
internal val UtilsModule: Module.() -> Unit
    get() = {
        single(definition = ClockFactory)
        single(definition = GamesServiceProvider)
        single(definition = ClientSessionProvider)
    }
