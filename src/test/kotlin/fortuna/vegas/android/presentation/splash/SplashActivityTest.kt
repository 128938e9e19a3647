/*
 * Robolectric tests that launch the splash screen with a deep-link view intent and check where it
 * leads: the age gate or the main screen, a forced or optional update prompt, the maintenance
 * notice or the geo block. splash() pumps the main looper until a screen starts or a dialog
 * attaches. Tests then read the started intent or use dialog(), and swap server files with put()
 * between launches.
 */
package fortuna.vegas.android.presentation.splash

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.geolocation.GeolocationDialog
import fortuna.vegas.android.maintenance.MaintenanceDialog
import fortuna.vegas.android.stopApp
import fortuna.vegas.android.update.dialog.UpdateDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pelnefen.prefs.AgeGatingPrefs
import standin.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private lateinit var server: StandInServer
    private val link = Uri.parse("ftnvegascp://games")

    @Before
    fun server() {
        server = StandInServer.start().apply { reset() }
    }

    @After
    fun stop() = stopApp()

    /** Launches the splash as a link does and runs it until it opens a screen or shows a dialog. */
    private fun splash(): SplashActivity {
        val activity = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        // The loop stops at a 20 s wall-clock limit, at a started activity or at any dialog.
        // peekNextStartedActivity leaves the intent in place for the caller's nextStartedActivity.
        // On timeout the activity is still returned, and the caller's assertions fail.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && shadowOf(activity).peekNextStartedActivity() == null &&
            activity.supportFragmentManager.fragments.none { it is DialogFragment }
        ) {
            // Each pass runs main-looper tasks that come due in the next 100 ms of its clock, then
            // sleeps 20 ms for other threads. That makes at most about 1000 passes and 100 s of
            // looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return activity
    }

    /**
     * single() throws when no dialog of type T is attached, or more than one, which fails the
     * test.
     */
    private inline fun <reified T : DialogFragment> dialog(activity: SplashActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().single()

    @Test
    fun opensTheAgeGateUntilAnAdultHasPassedItThenTheMainScreen() {
        val gate = shadowOf(splash()).nextStartedActivity
        assertEquals("fortuna.vegas.android.presentation.bonus.AgeGatingActivity", gate.component?.className)
        assertEquals(link, gate.data)

        // The flag is stored in the app's preferences, so the second launch is expected to open
        // the main screen with the same link.
        AgeGatingPrefs.setAgeGating(RuntimeEnvironment.getApplication(), false)
        val main = shadowOf(splash()).nextStartedActivity
        assertEquals("fortuna.vegas.android.presentation.main.MainActivity", main.component?.className)
        assertEquals(link, main.data)
    }

    @Test
    fun promptsForANewerVersionForcedOrOptional() {
        server.put("version.json", """{"lastMandatoryVersion": "2.0.0", "actualVersion": "2.0.0", "optional": false,
            "description": "Faster lobby", "url": "{{server}}api/v3_14_0/page/DOWNLOAD"}""")
        val forced = dialog<UpdateDialog>(splash())
        // getBoolean gives false for a missing key, so only this mandatory case checks the key
        // name.
        assertTrue(forced.requireArguments().getBoolean("is_Mandatory"))
        assertEquals("Faster lobby", forced.requireView().findViewById<TextView>(R.id.message).text.toString())

        server.put("version.json", """{"lastMandatoryVersion": "1.0.0", "actualVersion": "1.2.0", "optional": true,
            "description": "Faster lobby", "url": "{{server}}api/v3_14_0/page/DOWNLOAD"}""")
        assertFalse(dialog<UpdateDialog>(splash()).requireArguments().getBoolean("is_Mandatory"))
    }

    @Test
    fun stopsAtTheMaintenanceNoticeOrTheGeoBlock() {
        val configuration = server.read("configuration.json")
        // The replace needs the exact spacing used in configuration.json. If it matches nothing,
        // the file stays unchanged and no maintenance dialog appears.
        server.put("configuration.json", configuration.replace("\"show\": \"false\"", "\"show\": \"true\""))
        dialog<MaintenanceDialog>(splash())

        server.put("configuration.json", configuration)
        server.put("geo.json", """{"127.0.0.1": {"code": "DE", "name": "Germany"}}""")
        val blocked = splash()
        dialog<GeolocationDialog>(blocked)
        // splash() stops at the first dialog, so this only proves that no screen started before
        // it.
        assertNull(shadowOf(blocked).nextStartedActivity)
    }
}
