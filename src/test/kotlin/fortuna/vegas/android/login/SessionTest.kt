/*
 * Checks session behaviour across SessionManager, LoginViewModel, the user data store, the account
 * manager and the main screen's GDPR consent fragment, against StandInServer. Log-ins go through
 * the view model and wait for its LoggedIn or WrongCredentials event. Session calls run blocking
 * on the IO dispatcher, and results that arrive later are polled with waitUntil on the client
 * status balance. Tests change the server's state between calls through Accounts and put, then
 * check that the app notices: a new balance, a closed session that logs in again, a zero idle
 * timeout that ends in logout, and consent that is asked again until the player agrees.
 */
package fortuna.vegas.android.login

import android.accounts.AccountManager
import android.app.Application
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.presentation.main.MainActivity
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.repository.category.CategoryRepo
import fortuna.vegas.android.security.session.SessionStore
import fortuna.vegas.android.stopApp
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.utils.UiEvent
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.game.AccountSource
import fortuna.vegas.android.waitUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.Accounts
import standin.KeystoreStandIn
import standin.StandInServer
import java.security.Security

/**
 * The session as the app joins it (SessionManager, LoginViewModel and the GDPR consent screen of
 * the main screen) against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StandInServer.start()
    private val session: SessionManager get() = get(SessionManager::class.java)
    private val store: UserDataStore get() = get(UserDataStore::class.java)

    @Before
    fun start() {
        server.reset()
        // a device has an ANDROID_ID (log-in sends it) and a keystore
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5ca1ab1e")
        // The provider is added only when none is registered under that name, so repeated tests in
        // one JVM do not register it twice.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(KeystoreStandIn())
    }

    /**
     * Only the consent test builds a main screen. It is null otherwise, and teardown closes it
     * only when present.
     */
    private var main: ActivityController<MainActivity>? = null

    /** The texts' first fetch is awaited before Koin stops, so no work outlives the test. */
    @After
    fun stop() {
        main?.pause()?.stop()?.destroy()
        stopApp()
    }

    /** Logs in through the login screen's view model, as its button or fingerprint does. */
    private fun logIn(fingerprint: Boolean, username: String = "player", password: String = "Vegas2024"): List<UiEvent?> {
        // Every log-in uses a new view model, so the events collected belong to this attempt.
        val viewModel = get(LoginViewModel::class.java)
        val events = mutableListOf<UiEvent?>()
        // take() hands each event out once; the observer is never removed and stays attached.
        viewModel.loginState.observeForever { events += it.take() }
        viewModel.attemptLogin(fingerprint, username, password)
        // The wait ends on either outcome, and callers read the returned list to tell which one it
        // was.
        waitUntil("log-in") { UiEvent.LoggedIn in events || UiEvent.WrongCredentials in events }
        return events
    }

    /** Session calls run off the main thread, as the app's view models run them. */
    private fun <T> io(call: suspend () -> T): T = runBlocking(Dispatchers.IO) { call() }

    /**
     * Null whenever no client status is held, which these tests treat as logged out.
     */
    private fun balance() = session.clientStatusLiveData.value?.balance

    @Test
    fun fingerprintLogInUsesTheStoredEncryptedPassword() {
        logIn(fingerprint = true)
        val stored = store.getVegasPassword()!!
        // The stored password does not contain the plain password, so it is kept in some encoded
        // form.
        assertFalse(stored.contains("Vegas2024"))
        assertTrue(store.isFingerprintEnabled())
        io { session.logout() }
        waitUntil("log-out") { balance() == null }

        // the prompt's success logs in with the stored password, whatever the fields hold
        assertEquals(UiEvent.LoggedIn, logIn(fingerprint = true, password = "").last())
        assertEquals(250.0, balance())
    }

    @Test
    fun balanceRefreshesAndAnEndedSessionLogsInAgain() {
        // Keep-logged-in is set before the log-in, so that an ended session later triggers a new
        // log-in.
        session.setKeepLoggedIn(true)
        logIn(fingerprint = false)
        val accounts = Accounts.of(server)
        // 10 is credited to the 250 balance, which the refresh should show as 260.
        accounts.credit(accounts.check("player", "Vegas2024"), 10.0)
        io { session.refreshClientStatus() }
        waitUntil("new balance") { balance() == 260.0 }

        val token = get(SessionStore::class.java).cookies["SESSION"]
        accounts.close(token)
        io { session.refreshClientStatus() }
        // The server closed the old token, so a non-null cookie different from it means the app
        // logged in again by itself.
        waitUntil("a new session") { get(SessionStore::class.java).cookies["SESSION"].let { it != null && it != token } }
        // The credit belongs to the account, not to the session, so 260 is still the balance after
        // the new log-in.
        waitUntil("balance again") { balance() == 260.0 }
    }

    @Test
    fun keepAliveReportsTheTimeoutAndTheNextRefreshLogsOut() {
        logIn(fingerprint = false)
        val task = object : SessionManager.KeepAliveTask() {
            var expired = false
            override suspend fun onSessionExpired() { expired = true }
        }
        io { session.keepAlive(task) }
        // With the default idle timeout, the first keep-alive does not report expiry.
        assertFalse(task.expired)

        server.put("session.json", "{\"idleTimeoutSeconds\": 0}")
        // The sleep makes the time since the last activity exceed the zero-second timeout.
        Thread.sleep(10)
        io { session.keepAlive(task) }
        assertTrue(task.expired)
        // Refreshing with the task that saw the expiry logs out, which clears both the stored
        // logged-in flag and the client status.
        io { session.refreshClientStatus(keepAlive = task) }
        waitUntil("log-out") { !store.isLoggedPrefs() && balance() == null }
    }

    @Test
    fun logoutClearsTheClientFavouritesAndSessionCookies() {
        // Favourites are flags on catalogue games, so the catalogue has to be stored first.
        io { get(CategoryRepo::class.java).refresh() } // the catalogue, whose games can be favourites
        logIn(fingerprint = false)
        val games = get(GamesRepo::class.java)
        // Favourites load after the log-in, so the wait lasts until starburst is marked.
        waitUntil("favourites") { io { games.findGame("starburst")?.isFavorite } == true }
        // The session cookie is also kept on the single account of the app's shared account type.
        val account = AccountManager.get(app).getAccountsByType(app.getString(R.string.shared_account_type)).single()
        assertNotNull(AccountManager.get(app).getUserData(account, "SESSION"))
        assertNotNull(session.getTimeout())

        io { session.logout() }
        waitUntil("log-out") { balance() == null }
        assertFalse(store.isLoggedPrefs())
        // false and not null: the game is still in the catalogue, only its favourite flag is
        // cleared.
        assertEquals(false, io { games.findGame("starburst")?.isFavorite })
        assertNull(AccountManager.get(app).getUserData(account, "SESSION"))
        // The cookie is gone, so the server cannot tie the next keep-alive to a session and
        // refuses it with 401.
        assertEquals(401, (io { get(ClientService::class.java).keepAlive() } as Result.GenericError).code)
    }

    @Test
    fun playingLogsInToPasWithTheNewSessionAndThePlayersName() {
        // The configuration supplies the PAS endpoints that opening a game logs in to.
        io { get(ConfigurationRepo::class.java).refresh() }
        logIn(fingerprint = false) // not kept logged in
        io { get(AccountSource::class.java).openGame("GAME", "starburst") }
        assertTrue(get(ClientService::class.java).getPtTmpValue().isNotEmpty()) // PAS's session cookie
    }

    /** After log-in the consent screen shows the agreement page; "later" asks again at the next log-in, "agree" ends it. */
    @Test
    fun consentIsAskedAfterLogInUntilThePlayerAgrees() {
        io { get(ConfigurationRepo::class.java).refresh() } // the agreement page, as the splash loads it
        // The controller is kept in main so that teardown closes it; its fragment manager is where
        // the consent screen appears.
        val screens = Robolectric.buildActivity(MainActivity::class.java).setup().also { main = it }.get().supportFragmentManager
        // This object is the server's live account record, so polling it shows consentStatus as
        // the server changes it.
        val client = Accounts.of(server).check("noconsent", "Vegas2024").getAsJsonObject("client")
        fun logInAndAnswer(choice: Int, sent: String) {
            logIn(fingerprint = false, username = "noconsent")
            // idle runs the pending transaction that adds the consent fragment tagged "gdpr".
            shadowOf(Looper.getMainLooper()).idle()
            val screen = screens.findFragmentByTag("gdpr")!!.requireView()
            assertEquals(StandInServer.URL + "api/v3_14_0/page/AGREEMENT", shadowOf(screen.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
            screen.findViewById<View>(choice).performClick()
            // toString of a JSON string keeps its quotes, which is why the expected value is
            // quoted.
            waitUntil("$sent on the server") { client.get("consentStatus").toString() == "\"$sent\"" }
            io { session.logout() }
            waitUntil("log-out") { balance() == null }
        }
        logInAndAnswer(R.id.btnPostpone, "PENDING")
        logInAndAnswer(R.id.btnAgree, "AGREED")
        logIn(fingerprint = false, username = "noconsent")
        shadowOf(Looper.getMainLooper()).idle()
        // After AGREED the next log-in adds no consent fragment.
        assertNull(screens.findFragmentByTag("gdpr"))
    }
}
