/*
 * Exercises MainActivity through Robolectric: tab switching and each tab's own back stack, launch
 * and push links, the account button, the side menu, the bonus offer, the language switch, the
 * play-time reminder, the sports prompt and the offline notice. Setup resets StandInServer, gives
 * the device an ANDROID_ID and a keystore provider, points TranslationManager at this test's
 * UserDataStore and refreshes configuration. Tests that need a session log in before launch, so
 * the screen finds the session when it starts. Helpers find the fragment in a tab's
 * layout_container and poll with waitUntil while idling the main looper.
 */
package fortuna.vegas.android.presentation.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import fortuna.vegas.android.Vegas
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.favourites.FavouritesFragment
import fortuna.vegas.android.home.HomeFragment
import fortuna.vegas.android.login.LoginFragment
import fortuna.vegas.android.navigation.NavigationFragment
import fortuna.vegas.android.presentation.bonus.BonusDialogFragment
import fortuna.vegas.android.presentation.container.ContainerActivity
import fortuna.vegas.android.presentation.games.GamesFragment
import fortuna.vegas.android.presentation.games.GamesListFragment
import fortuna.vegas.android.search.SearchFragment
import fortuna.vegas.android.sports.SportSwitchDialog
import fortuna.vegas.android.sports.SportsFragment
import fortuna.vegas.android.security.session.SessionStore
import fortuna.vegas.android.rebind
import fortuna.vegas.android.stopApp
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.utils.WrongCredentialsDialog
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.translations.TranslationManager
import fortuna.vegas.android.webview.WebViewFragment
import java.lang.ref.WeakReference
import java.security.Security
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import standin.KeystoreStandIn
import standin.StandInServer

/** The main screen as the splash opens it, with the app's modules, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = ApplicationProvider.getApplicationContext<Vegas>()
    /**
     * Each controller opened through open() is closed in stop().
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun server() {
        StandInServer.start().reset()
        // a device has an ANDROID_ID (log-in sends it) and a keystore
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5ca1ab1e")
        // Security providers are registered for the whole JVM, so the check keeps later tests from
        // adding a second KeystoreStandIn.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(KeystoreStandIn())
        // TranslationManager is one object for the JVM: it would read the language from an earlier test's UserDataStore
        rebind(TranslationManager, "userDataStore\$delegate", GlobalContext.get().get<UserDataStore>())
        // The configuration must be stored before any screen launches.
        runBlocking { GlobalContext.get().get<ConfigurationRepo>().refresh() }
    }

    /**
     * Screens are closed and the texts' first fetch awaited before Koin stops, so that no work of
     * this test fails later on another thread (App Center's crash handler ends the JVM then).
     */
    @After
    fun stop() {
        screens.forEach { it.pause().stop().destroy() }
        stopApp()
    }

    @Test
    fun tabsSwitchAndBackReturnsWithinTheTab() {
        val activity = launch()
        // The home tab starts on HomeFragment.
        assertTrue(screen(activity, R.id.navigation_home) is HomeFragment)

        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_games
        idle()
        assertTrue(screen(activity, R.id.navigation_games) is GamesFragment)
        // Switching tabs hides the previous tab's fragment rather than removing it, so its state
        // survives.
        assertTrue(tab(activity, R.id.navigation_home).isHidden)

        // showChildFragment pushes onto the current tab, which is games. Back then pops within
        // that tab to GamesFragment instead of leaving it.
        activity.showChildFragment(GamesListFragment.newInstance("slots"))
        idle()
        assertTrue(screen(activity, R.id.navigation_games) is GamesListFragment)
        activity.onBackPressed()
        idle()
        assertTrue(screen(activity, R.id.navigation_games) is GamesFragment)
    }

    @Test
    fun launchLinkAndPushLinkOpenTheirScreens() {
        // A launch link opens its screen inside the home tab.
        val activity = launch(Uri.parse("ftnvegascp://search"))
        assertTrue(screen(activity, R.id.navigation_home) is SearchFragment)

        // deeplinkReceived handles a link while the screen is already open. It stacks
        // FavouritesFragment over SearchFragment, so back returns to search.
        app.deeplinkReceived("ftnvegascp://favourites", WeakReference<Context>(app))
        idle()
        assertTrue(screen(activity, R.id.navigation_home) is FavouritesFragment)
        activity.onBackPressed()
        idle()
        assertTrue(screen(activity, R.id.navigation_home) is SearchFragment)

        // a signed-in page loads the address the link carries
        app.deeplinkReceived("ftnvegascp://webview_authorized?url=${StandInServer.URL}help", WeakReference<Context>(app))
        idle()
        // The url query parameter reaches the page fragment as its "Uri" argument.
        assertEquals(StandInServer.URL + "help", screen(activity, R.id.navigation_home)!!.arguments?.getString("Uri"))
    }

    @Test
    fun categoryAndPlayLinksWithoutAnIdLeaveTheScreenAsItIs() {
        val activity = launch()
        // Both links lack an id, so neither changes the shown screen.
        app.deeplinkReceived("ftnvegascp://categories", WeakReference<Context>(app))
        app.deeplinkReceived("ftnvegascp://play", WeakReference<Context>(app))
        idle()
        assertTrue(screen(activity, R.id.navigation_home) is HomeFragment)
    }

    @Test
    fun accountButtonOpensTheScreenOfItsLinkOnItsOwn() {
        val activity = launch()
        activity.findViewById<View>(R.id.accountButton).performClick()
        // The account button starts ContainerActivity on the account link instead of switching a
        // tab.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, started.component?.className)
        assertEquals("ftnvegascp://account", started.dataString)

        val container = open(Robolectric.buildActivity(ContainerActivity::class.java, started)).get()
        idle()
        val navigation = container.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavigationFragment
        // With no session, the account link resolves to LoginFragment inside the container's
        // NavigationFragment.
        assertTrue(navigation.childFragmentManager.findFragmentById(R.id.layout_container) is LoginFragment)
    }

    @Test
    fun sideMenuShowsTheUserAndOpensHelp() {
        // The session exists before launch, so the menu loads the user's name and balance from the
        // server.
        logIn()
        val activity = launch()
        val menu = activity.findViewById<View>(R.id.menuView)
        waitUntil { menu.findViewById<TextView>(R.id.menuUsername).text == "Lucky Player" }
        assertTrue(menu.findViewById<TextView>(R.id.menuBalance).text.startsWith("250"))

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        activity.findViewById<View>(R.id.menuButton).performClick()
        // Robolectric draws no frames, so the drawer's slide is stepped here
        waitUntil { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        // Tapping help closes the drawer and opens a WebViewFragment on the HELP page address,
        // built from the server URL and the API path.
        menu.findViewById<View>(R.id.menuHelp).performClick()
        waitUntil { drawer.computeScroll(); !drawer.isDrawerVisible(GravityCompat.START) }
        val page = screen(activity, R.id.navigation_home)
        assertTrue(page is WebViewFragment)
        assertEquals(StandInServer.URL + "api/v3_14_0/page/HELP", page!!.arguments?.getString("Uri"))
    }

    @Test
    fun waitingBonusShowsTheOfferAndAcceptingItReachesTheServerAndTheMenu() {
        logIn()
        val activity = launch()
        // The dialog is tagged with its message id. It is polled because bonus messages load after
        // launch.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("welcome-50") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("welcome-50") as BonusDialogFragment
        assertEquals("50 free spins are waiting for you", dialog.requireView().findViewById<TextView>(R.id.messageContent).text.toString())

        dialog.requireView().findViewById<Button>(R.id.acceptButton).performClick()
        val clientService = GlobalContext.get().get<ClientService>()
        // Accepting empties the server's waiting bonus messages and sets the client's bonus to 50.
        waitUntil { runBlocking { clientService.getBonusMessages() } == Result.Success(emptyList<Any>()) }
        assertEquals(50f, runBlocking { (clientService.clientOverview() as Result.Success).value.bonus }, 0f)
        // the client is refreshed 7 s after the answer: the menu shows balance and bonus
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        // Only the start of the text is matched, as in the side-menu test's balance check.
        waitUntil { activity.findViewById<TextView>(R.id.menuBalance).text.startsWith("300") }
    }

    @Test
    fun languageRowSwitchesTheMainScreensTexts() {
        val activity = launch()
        val store = GlobalContext.get().get<UserDataStore>()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).menu
        // Collects five menu texts plus the home tab's title, so one assertion covers every
        // relabelled view.
        fun texts() = listOf(R.id.accountButton, R.id.menuUsername, R.id.menuSessionTime, R.id.menuHelp, R.id.logoutButton)
            .map { activity.findViewById<TextView>(it).text.toString() } + tabs.findItem(R.id.navigation_home).title.toString()
        // These are the texts in the starting language.
        assertEquals(listOf("Cont", "Cont", "Sesiune --:--:--", "Ajutor", "Deconectare", "Acasă"), texts())

        activity.findViewById<View>(R.id.menuLanguage).performClick()
        idle()
        // One tap on the language row stores en and relabels the open screen.
        assertEquals("en", store.getLanguage())
        assertEquals(listOf("Account", "Account", "Session --:--:--", "Help", "Log out", "Home"), texts())
        // and back, the language the later tests read
        activity.findViewById<View>(R.id.menuLanguage).performClick()
        idle()
        assertEquals("Ajutor", activity.findViewById<TextView>(R.id.menuHelp).text.toString())
    }

    @Test
    fun reminderAppearsAfterAnHourOfPlayAndOnlyOnce() {
        logIn()
        // sessionStart is kept in seconds. Now / 1000 − 7200 puts the start two hours back, past
        // the one-hour mark.
        GlobalContext.get().get<SessionStore>().sessionStart = System.currentTimeMillis() / 1000 - 2 * 60 * 60
        val controller = open(Robolectric.buildActivity(MainActivity::class.java))
        idle()
        // The reminder appears as a WrongCredentialsDialog tagged "error", titled with the
        // main.session.reminder text.
        val reminder = controller.get().supportFragmentManager.findFragmentByTag("error") as WrongCredentialsDialog
        assertEquals(TranslationManager.translate("main.session.reminder"), reminder.arguments?.getString("title"))

        reminder.requireView().findViewById<View>(R.id.btnOk).performClick()
        // Pausing and resuming would show the reminder again unless it had been recorded, so a
        // null lookup proves it appears only once.
        controller.pause().resume()
        idle()
        assertEquals(null, controller.get().supportFragmentManager.findFragmentByTag("error"))
    }

    @Test
    fun sportsLinkAsksFirstUntilTheChoiceIsRemembered() {
        val activity = launch()
        app.deeplinkReceived("ftnvegascp://sports", WeakReference<Context>(app))
        idle()
        // single() fails if the prompt is missing or shown twice.
        val prompt = activity.supportFragmentManager.fragments.filterIsInstance<SportSwitchDialog>().single().requireView()
        // Ticking the box remembers the choice, so the next sports link opens SportsFragment
        // without asking.
        prompt.findViewById<CheckBox>(R.id.sportSwitchCheckbox).isChecked = true
        prompt.findViewById<Button>(R.id.btnSwitch).performClick()
        idle()
        assertTrue(screen(activity, R.id.navigation_home) is SportsFragment)

        activity.onBackPressed()
        app.deeplinkReceived("ftnvegascp://sports", WeakReference<Context>(app))
        idle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is SportSwitchDialog })
        assertTrue(screen(activity, R.id.navigation_home) is SportsFragment)
    }

    @Test
    fun networkLossIsShown() {
        val activity = launch()
        val notice = activity.findViewById<TextView>(R.id.connectionLost)
        assertEquals(View.GONE, notice.visibility)

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The shadow ConnectivityManager now reports a disconnected Wi-Fi network as the active
        // one.
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)
        )
        // The screen learns of the loss only through this CONNECTIVITY_ACTION broadcast.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals(View.VISIBLE, notice.visibility)
        assertEquals(TranslationManager.translate("login.network.error"), notice.text.toString())
    }

    private fun logIn() = runBlocking(Dispatchers.IO) {
        // Starts the session through SessionManager directly, on the IO dispatcher, and blocks
        // until it has finished.
        GlobalContext.get().get<SessionManager>().startSession(LoginBody("player", "Vegas2024"), false, null)
    }

    private fun launch(link: Uri? = null): MainActivity {
        val intent = Intent(app, MainActivity::class.java).setData(link)
        // Idling after setup lets the screen's posted work run before the test inspects it.
        return open(Robolectric.buildActivity(MainActivity::class.java, intent)).get().also { idle() }
    }

    private fun <A : Activity> open(controller: ActivityController<A>) = controller.setup().also { screens += it }

    private fun tab(activity: MainActivity, tabId: Int) =
        activity.supportFragmentManager.findFragmentByTag(tabId.toString()) as NavigationFragment

    private fun screen(activity: MainActivity, tabId: Int): Fragment? =
        tab(activity, tabId).childFragmentManager.findFragmentById(R.id.layout_container)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Polls for up to 20 s of wall time, idling the looper and sleeping 50 ms between tries. On
     * timeout it fails with an assertion error.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(50)
        }
    }
}
