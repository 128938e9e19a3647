/*
 * Robolectric tests of the push package as the app's own Application starts it, with the test
 * server already running. They cover registration on start, the logged-in account reaching the
 * push server, and in-app messages shown in front or kept until a screen resumes. sendInApp()
 * queues a message on the server and then fires an event. page() reads which page the main
 * screen's visible tab shows.
 */
package ie.nordavex.extremepush

import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.Vegas
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.navigation.NavigationFragment
import fortuna.vegas.android.presentation.main.MainActivity
import fortuna.vegas.android.stopApp
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.waitUntil
import fortuna.vegas.android.webview.WebViewFragment
import ie.nordavex.extremepush.api.model.PushMessage
import ie.nordavex.extremepush.util.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.PushRoute
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/** The push package as Vegas starts it and the session feeds it, against the stand-in push server. */
@RunWith(RobolectricTestRunner::class)
class AppPushTest {

    companion object {
        // the server runs before the Application starts, as the push server does before the app
        @BeforeClass @JvmStatic
        fun server() {
            StandInServer.start()
        }
    }

    @After
    fun stop() = stopApp()

    @Test
    fun theAppRegistersOnStartAndTellsTheServerWhoLoggedIn() {
        val app = ApplicationProvider.getApplicationContext<Vegas>()
        // start() here reaches the server the class already started, to read its push route's
        // records.
        val push = StandInServer.start().route(PushRoute::class.java)
        waitUntil("registered", 30) { AppSettings.getDeviceId(app).isNotEmpty() }

        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5ca1ab1e")
        runBlocking(Dispatchers.IO) {
            // The SessionManager comes from the Koin container. startSession suspends, so
            // runBlocking holds the test thread while it runs on the IO dispatcher until the
            // log-in ends.
            GlobalContext.get().get<SessionManager>().startSession(LoginBody("player", "Vegas2024"), false, null)
        }
        // Polls the push server's record for this device until its user_id matches the logged-in
        // account.
        waitUntil("user synced", 30) { push.data(AppSettings.getDeviceId(app))?.get("user_id")?.asString == "Lucky Player" }
    }

    @Test
    fun anInAppMessageOpensItsPageInFrontOrWhenAScreenResumes() {
        val app = ApplicationProvider.getApplicationContext<Vegas>()
        waitUntil("registered", 30) { AppSettings.getDeviceId(app).isNotEmpty() }
        val id = AppSettings.getDeviceId(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()

        // the push server hands an in-app message out with its reply to the next event
        sendInApp(id, "https://example.com/inapp/1?device=_id_")
        // The sent address carried _id_, and the shown page must have the device id in its place.
        waitUntil("shown in front", 30) { page(main.get()) == "https://example.com/inapp/1?device=$id" }

        // Once stopped, the screen is expected to keep new in-app messages in inAppIntents instead
        // of opening them.
        main.pause().stop()
        sendInApp(id, "https://example.com/inapp/2")
        waitUntil("kept while in the background", 30) {
            ExtremePush.inAppIntents.any { (it.getSerializableExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message") as PushMessage).inapp == "https://example.com/inapp/2" }
        }
        // The first page must still be showing, which proves the second message opened nothing
        // while the screen was stopped.
        assertEquals("https://example.com/inapp/1?device=$id", page(main.get()))
        main.restart().resume()
        waitUntil("shown on resume", 30) { page(main.get()) == "https://example.com/inapp/2" }
        main.pause().stop().destroy()
    }

    private fun sendInApp(id: String, page: String) {
        val connection = URL(BuildConfig.PUSH_URL + "send").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"to":"$id","push":{"id":"in-$page","inapp":"$page"}}""".toByteArray()) }
        // check throws if the server refuses the message, failing the test.
        check(connection.responseCode == 200)
        ExtremePush.instance!!.hitEvent("lobby", null, null)
    }

    /** The address of the page open in the main screen's current tab. */
    private fun page(main: MainActivity): String? {
        // single() fails unless exactly one visible NavigationFragment exists. A fragment in the
        // container that is not a WebViewFragment gives null.
        val tab = main.supportFragmentManager.fragments.single { it is NavigationFragment && it.isVisible }
        return (tab.childFragmentManager.findFragmentById(R.id.layout_container) as? WebViewFragment)?.arguments?.getString("Uri")
    }
}
