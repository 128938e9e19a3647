package ie.nordavex.extremepush

import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import fortuna.vegas.android.Vegas
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.stopApp
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.waitUntil
import ie.nordavex.extremepush.util.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import standin.PushRoute
import standin.StandInServer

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
        val push = StandInServer.start().route(PushRoute::class.java)
        waitUntil("registered", 30) { AppSettings.getDeviceId(app).isNotEmpty() }

        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5ca1ab1e")
        runBlocking(Dispatchers.IO) {
            GlobalContext.get().get<SessionManager>().startSession(LoginBody("player", "Vegas2024"), false, null)
        }
        waitUntil("user synced", 30) { push.data(AppSettings.getDeviceId(app))?.get("user_id")?.asString == "Lucky Player" }
    }
}
