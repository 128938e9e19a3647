package fortuna.vegas.android

import android.os.Looper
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
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class VegasTest {

    @Before
    fun server() {
        StandInServer.start().reset()
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun startsWithTheModulesTheSplashUses() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is Vegas)
        val koin = GlobalContext.get()
        koin.get<SplashViewModel>()
        koin.get<UserDataStore>()
        koin.get<LocaleProvider>()
        koin.get<ConfigurationRepo>()
    }

    @Test
    fun seedsTheTextsOnFirstStartAndRefreshesThemFromTheServer() {
        val end = System.currentTimeMillis() + 20_000
        while (TranslationManager.initializedState.value != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // from the app's own data
        assertEquals("Mentenanță", TranslationManager.translate("maintenance.title"))
        // from the server, newer than the app's own
        assertEquals("Nu există conexiune la internet.", TranslationManager.translate("login.network.error"))
    }
}
