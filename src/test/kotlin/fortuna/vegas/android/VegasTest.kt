/*
 * Checks that the Robolectric Application is Vegas with its Koin graph in place, and that the
 * translation texts load at start. Each test starts and resets StandInServer before the test body
 * and stops the app afterwards.
 */
package fortuna.vegas.android

import androidx.test.core.app.ApplicationProvider
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.presentation.splash.SplashViewModel
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.translations.TranslationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class VegasTest {

    @Before
    fun server() {
        StandInServer.start().reset()
    }

    @After
    fun stop() = stopApp()

    @Test
    fun startsWithTheModulesTheSplashUses() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is Vegas)
        val koin = GlobalContext.get()
        // Each get throws a Koin exception if the definition or any of its dependencies is
        // missing, so resolving is the whole check.
        koin.get<SplashViewModel>()
        koin.get<UserDataStore>()
        koin.get<LocaleProvider>()
        koin.get<ConfigurationRepo>()
    }

    @Test
    fun seedsTheTextsOnFirstStartAndRefreshesThemFromTheServer() {
        // The texts load in the background, so both assertions below must wait until
        // initializedState turns true.
        waitUntil("texts fetched") { TranslationManager.initializedState.value == true }
        // from the app's own data
        assertEquals("Mentenanță", TranslationManager.translate("maintenance.title"))
        // from the server, newer than the app's own
        assertEquals("Nu există conexiune la internet.", TranslationManager.translate("login.network.error"))
    }
}
