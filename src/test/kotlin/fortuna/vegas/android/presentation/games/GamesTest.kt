/*
 * Drives MainActivity and PlayGameActivity through Robolectric against StandInServer's catalogue,
 * favourites and game URLs, and checks that categories, search, details, favourites and the player
 * show and send what the server holds. Setup resets the server, gives the device an ANDROID_ID and
 * refreshes configuration and categories through the Koin-provided repos before any screen opens,
 * so screens read data that is already stored. Helpers reach into a tab's NavigationFragment for
 * the fragment in its layout_container. They poll with waitUntil while idling the main looper,
 * because loading finishes on other threads. Every controller that is opened is kept in screens so
 * teardown can destroy it before stopApp.
 */
package fortuna.vegas.android.presentation.games

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.Vegas
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.favourites.FavouritesViewModel
import fortuna.vegas.android.login.LoginViewModel
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.navigation.NavigationFragment
import fortuna.vegas.android.presentation.container.ContainerActivity
import fortuna.vegas.android.presentation.game.categories.GameCategoryView
import fortuna.vegas.android.presentation.main.MainActivity
import fortuna.vegas.android.repository.category.CategoryRepo
import fortuna.vegas.android.stopApp
import fortuna.vegas.android.utils.client.SessionManager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer
import java.time.Duration

/**
 * The games screens in the main screen, as the app (Vegas and its Koin modules) joins them, against
 * the stand-in server's catalogue, favourites and PAS.
 */
@RunWith(RobolectricTestRunner::class)
class GamesTest {

    private val app = ApplicationProvider.getApplicationContext<Vegas>()
    /**
     * Filled by open(). stop() pauses, stops and destroys each controller so that no screen
     * outlives its test.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun start() {
        StandInServer.start().reset()
        // The device must have an ANDROID_ID before any request reads it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5ca1ab1e")
        // runBlocking makes both refreshes finish before the test body runs, so launched screens
        // find the catalogue stored.
        runBlocking {
            get<ConfigurationRepo>().refresh()
            get<CategoryRepo>().refresh()
        }
    }

    @After
    fun stop() {
        screens.forEach { it.pause().stop().destroy() }
        stopApp()
    }

    /**
     * Resolves T from the running Koin context, so the test works on the same instances the app
     * uses.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /**
     * Runs the main looper's tasks that fall due within the next 100 ms of shadow time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Polls for up to 20 s of wall time, idling the looper and sleeping 10 ms between tries so
     * other threads can finish. On timeout, check throws an IllegalStateException whose message
     * names what was awaited.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting until $what" }
            idle()
            Thread.sleep(10)
        }
    }

    /**
     * Records every value the LiveData emits and returns the latest one once condition accepts it.
     * Values reach the observer as waitUntil idles the main looper.
     */
    private fun <T> LiveData<T>.await(what: String, condition: (T) -> Boolean): T {
        var last: T? = null
        observeForever { last = it }
        waitUntil(what) { last?.let(condition) == true }
        // last cannot be null here, because the condition only holds on a delivered value.
        return last!!
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The controller is
     * recorded so teardown can close it.
     */
    private fun <A : Activity> open(controller: ActivityController<A>) = controller.setup().also { screens += it }.get()

    /**
     * A null link leaves the intent without data, which gives a plain launch. A link opens its
     * screen in the home tab.
     */
    private fun launch(link: String? = null): MainActivity =
        open(Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link?.let(Uri::parse))))
            .also { idle() }

    /**
     * Tabs are tagged with their menu id written as a string. The screen shown is the child
     * fragment in the tab's layout_container, and the tab defaults to home, where links open.
     */
    private fun screen(activity: MainActivity, tabId: Int = R.id.navigation_home): View {
        val tab = activity.supportFragmentManager.findFragmentByTag(tabId.toString()) as NavigationFragment
        return (tab.childFragmentManager.findFragmentById(R.id.layout_container) as Fragment).requireView()
    }

    /**
     * Gives 0 while the list has no adapter yet.
     */
    private fun count(list: RecyclerView) = list.adapter?.itemCount ?: 0

    /**
     * Only the rows that are laid out as children, not every item in the adapter.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) as GameCategoryView }

    private fun GameCategoryView.title() = findViewById<TextView>(R.id.categoryTitle).text.toString()

    private fun GameCategoryView.games() = count(findViewById(R.id.rvGames))

    /** The tile of the list's position-th game, once the list shows it. */
    private fun tile(list: RecyclerView, position: Int): View {
        // Children exist only once the RecyclerView has laid out the item, so position must be
        // below childCount first.
        waitUntil("games shown") { list.childCount > position }
        return list.getChildAt(position)
    }

    // as the login screen's view model logs in, off the main thread
    private fun logIn() = runBlocking(Dispatchers.IO) {
        get<LoginViewModel>().login(LoginBody("player", "Vegas2024"), false).join()
    }

    /**
     * Returns the ids of the favourite games once the list passes condition.
     */
    private fun favourites(what: String, condition: (List<Game>) -> Boolean) =
        get<FavouritesViewModel>().getFavouriteGames().await(what, condition).map { it.id }

    @Test
    fun catalogueFromTheServerIsStoredAndShownByCategory() {
        val activity = launch()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_games
        idle()
        val list = screen(activity, R.id.navigation_games).findViewById<RecyclerView>(R.id.gamesRecyclerView)
        waitUntil("categories shown") { list.childCount > 0 }
        // The server's catalogue gives four category rows. The first row is "Top games" with three
        // games.
        assertEquals(4, count(list))
        val top = rows(list).first()
        assertEquals("Top games", top.title())
        assertEquals(3, top.games())
    }

    @Test
    fun categoryListsItsGames() {
        // The category link opens the jackpots list in the home tab, with two games.
        val list = screen(launch("ftnvegascp://categories/jackpots")).findViewById<RecyclerView>(R.id.recycler_view_list)
        waitUntil("games shown") { count(list) > 0 }
        assertEquals(2, count(list))
    }

    @Test
    fun detailsShowAStoredGame() {
        val view = screen(launch("ftnvegascp://games/book-of-ra"))
        waitUntil("game shown") { view.findViewById<TextView>(R.id.txtGameName).text.isNotEmpty() }
        assertEquals("Book of Ra", view.findViewById<TextView>(R.id.txtGameName).text.toString())
        assertEquals("Explore the pyramids.", view.findViewById<TextView>(R.id.txtGameDescription).text.toString())
    }

    @Test
    fun searchFindsGamesByPartOfTheNameWhateverTheCase() {
        val view = screen(launch("ftnvegascp://search"))
        val results = view.findViewById<RecyclerView>(R.id.searchRecyclerView)
        view.findViewById<EditText>(R.id.searchEditText).setText("sTaR")
        waitUntil("results shown") { results.childCount > 0 }
        // Starburst is in two categories; each row holds only it
        assertEquals(listOf("Top games", "Slots"), rows(results).map { it.title() })
        assertEquals(listOf(1, 1), rows(results).map { it.games() })

        // A term that matches nothing hides the results list and shows the no-result text instead.
        view.findViewById<EditText>(R.id.searchEditText).setText("bingo")
        waitUntil("no result shown") { view.findViewById<View>(R.id.noResultText).visibility == View.VISIBLE }
        assertEquals(View.GONE, results.visibility)
    }

    @Test
    fun favouriteIsStoredSentAndShownInOrderAndRestoredAfterANewLogin() {
        logIn()
        // Logging in restores the one favourite the server already held.
        assertEquals(listOf("starburst"), favourites("favourites restored") { it.size == 1 })
        // the star of Book of Ra, the second game of the slots
        val activity = launch("ftnvegascp://categories/slots")
        tile(screen(activity).findViewById(R.id.recycler_view_list), 1).findViewById<View>(R.id.isFavorite).performClick()
        // The new favourite is added after the restored one, keeping that order.
        assertEquals(listOf("starburst", "book-of-ra"), favourites("favourite stored") { it.size == 2 })
        // Reading straight from ClientService shows that the tap reached the server, not only
        // local storage.
        val onServer = runBlocking { get<ClientService>().getFavorites() } as Result.Success
        assertEquals(listOf("starburst", "book-of-ra"), onServer.value)

        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_favorites
        idle()
        val shown = screen(activity, R.id.navigation_favorites).findViewById<RecyclerView>(R.id.gamesList)
        waitUntil("favourites shown") { count(shown) == 2 }

        // After logout the local favourites empty. Logging in again brings both back from the
        // server.
        runBlocking(Dispatchers.IO) { get<SessionManager>().logout() }
        favourites("favourites cleared") { it.isEmpty() }
        logIn()
        assertEquals(listOf("starburst", "book-of-ra"), favourites("favourites restored") { it.size == 2 })
    }

    @Test
    fun playingAGameOpensThePlayerOnTheUrlBuiltFromTheTemplate() {
        logIn()
        val activity = launch("ftnvegascp://categories/slots")
        tile(screen(activity).findViewById(R.id.recycler_view_list), 0).findViewById<View>(R.id.gameImage).performClick()
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns. It is polled because the player is
        // started only after asynchronous work.
        waitUntil("player started") { started = shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(PlayGameActivity::class.java.name, started!!.component?.className)

        val player = open(Robolectric.buildActivity(PlayGameActivity::class.java, started))
        // The first slots tile is starburst, so a logged-in play loads the PAS_URL game path with
        // its code.
        assertEquals(BuildConfig.PAS_URL + "game/GAME?code=starburst", shadowOf(player.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun theDemoButtonOpensThePlayerOnTheDemoUrlWithoutALogIn() {
        val activity = launch("ftnvegascp://games/starburst")
        val demo = screen(activity).findViewById<View>(R.id.btnDemo)
        waitUntil("demo offered") { demo.visibility == View.VISIBLE }
        demo.performClick()
        var started: Intent? = null
        waitUntil("player started") { started = shadowOf(activity).nextStartedActivity; started != null }
        val player = open(Robolectric.buildActivity(PlayGameActivity::class.java, started))
        // The demo button takes the DEMO path for the same code, with no session needed.
        assertEquals(BuildConfig.PAS_URL + "game/DEMO?code=starburst", shadowOf(player.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun aLoggedOutTapAsksToLogIn() {
        val activity = launch("ftnvegascp://categories/slots")
        tile(screen(activity).findViewById(R.id.recycler_view_list), 0).findViewById<View>(R.id.gameImage).performClick()
        var started: Intent? = null
        waitUntil("log-in asked") { started = shadowOf(activity).nextStartedActivity; started != null }
        // With no session, the tap starts ContainerActivity on the login link instead of the
        // player.
        assertEquals(ContainerActivity::class.java.name, started!!.component?.className)
        assertEquals("ftnvegascp://login", started!!.dataString)
    }
}
