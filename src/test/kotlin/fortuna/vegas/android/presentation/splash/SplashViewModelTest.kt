package fortuna.vegas.android.presentation.splash

import android.os.Looper
import fortuna.vegas.android.presentation.splash.SplashViewModel.ViewState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class SplashViewModelTest {

    private lateinit var server: StandInServer

    @Before
    fun server() {
        server = StandInServer.start().apply { reset() }
    }

    @After
    fun stop() = stopKoin()

    /** The first state the splash's view model, as Koin builds it, reaches after a version check. */
    private fun firstState(): ViewState? {
        val viewModel = GlobalContext.get().get<SplashViewModel>()
        viewModel.checkVersion()
        val end = System.currentTimeMillis() + 20_000
        while (viewModel.state.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return viewModel.state.value
    }

    private fun version(mandatory: String, actual: String, optional: Boolean) = server.put(
        "version.json",
        """{"lastMandatoryVersion": "$mandatory", "actualVersion": "$actual", "optional": $optional,
           "description": "Faster lobby", "url": "{{server}}api/v3_14_0/page/DOWNLOAD"}"""
    )

    @Test
    fun asksForANewerVersionForcedOrOptional() {
        version("2.0.0", "2.0.0", false)
        val forced = firstState() as ViewState.NewVersionInfo
        assertTrue(forced.isMandatory)
        assertEquals("Faster lobby", forced.message)

        version("1.0.0", "1.2.0", true)
        assertFalse((firstState() as ViewState.NewVersionInfo).isMandatory)
    }

    @Test
    fun goesOnOrStopsAtMaintenanceOrTheGeoBlockAsTheServerSays() {
        assertEquals(ViewState.Ready, firstState())

        server.put("configuration.json", server.read("configuration.json").replace("\"show\": \"false\"", "\"show\": \"true\""))
        assertEquals(ViewState.Loading, firstState())

        server.put("geo.json", """{"127.0.0.1": {"code": "DE", "name": "Germany"}}""")
        assertEquals(ViewState.Blocked, firstState())
    }
}
