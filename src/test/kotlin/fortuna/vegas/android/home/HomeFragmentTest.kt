/*
 * Opens MainActivity under Robolectric against StandInServer and checks the Home list: which
 * section view types appear and in what order, what the game rows and category grid bind, the
 * status banner, the rate card and the jackpot ticker texts. Before each test the server is reset,
 * the first load of the texts is awaited and the configuration and categories are refreshed,
 * because Home builds from what those repositories hold. Tests change the server's JSON by exact
 * string replacement before opening Home; a replace whose text does not match changes nothing.
 * Everything visual is read through waitFor, because data arrives on other threads and views bind
 * only after looper passes.
 */
package fortuna.vegas.android.home

import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.converters.asString
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.presentation.games.GamesListFragment
import fortuna.vegas.android.presentation.main.MainActivity
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.repository.category.CategoryRepo
import fortuna.vegas.android.stopApp
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.utils.JackpotViewModel
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.translations.TranslationManager
import fortuna.vegas.android.webview.WebViewFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDate
import standin.StandInServer
import java.time.Duration

/**
 * The Home tab as MainActivity shows it, against the stand-in server: sections, status banner,
 * rate-the-app card and jackpot amounts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class HomeFragmentTest : KoinComponent {

    @Before
    fun loadCatalogue() {
        // The reset comes first so that this test's edits apply to the default files and not to an
        // earlier test's edits.
        val server = StandInServer.start().apply { reset() }
        // the catalogue may send a game without a jackpot code as null
        server.put("games.json", server.read("games.json").replace("\"bookofra\", \"jackpotCode\": \"\"", "\"bookofra\", \"jackpotCode\": null"))
        // takeIf turns false into null, so waitFor keeps polling until initializedState becomes
        // true.
        waitFor("texts") { TranslationManager.initializedState.value?.takeIf { it } }
        // what the splash screen loads before the main screen
        runBlocking(Dispatchers.IO) {
            // Runs on the IO dispatcher while the test thread blocks until both refreshes finish,
            // so Home opens with the stored configuration and categories.
            get<ConfigurationRepo>().refresh()
            get<CategoryRepo>().refresh()
        }
    }

    @After
    fun stop() = stopApp()

    /**
     * Starts the session through SessionManager directly, skipping the login screen; the session
     * then lasts until stopApp.
     */
    private fun login(username: String) = runBlocking(Dispatchers.IO) {
        // a device has an ANDROID_ID, which log-in sends along
        Settings.Secure.putString(get<Context>().contentResolver, Settings.Secure.ANDROID_ID, "5ca1ab1e")
        get<SessionManager>().startSession(LoginBody(username, "Vegas2024"), false, null)
    }

    /**
     * Polls for up to 30 seconds of real time. Each round advances the main looper by 100 ms of
     * Robolectric time, so posted work and animations run, and then sleeps 50 ms so background
     * threads can deliver. The first non-null value is returned; on timeout an AssertionError
     * names what was awaited.
     */
    private fun <T : Any> waitFor(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no $what")
    }

    private lateinit var activity: MainActivity

    private fun openHome(): RecyclerView {
        // setup drives the activity through create, start and resume, so Home's fragment is
        // attached before polling begins.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return waitFor("home sections") {
            // A RecyclerView with no items is not enough: the wait lasts until the adapter holds
            // sections.
            activity.findViewById<RecyclerView>(R.id.rvHome)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }
        }
    }

    /**
     * The adapter's view type of every position, in order, which is how tests compare the section
     * layout.
     */
    private fun RecyclerView.viewTypes() = (0 until adapter!!.itemCount).map { adapter!!.getItemViewType(it) }

    /**
     * findViewHolderForAdapterPosition gives null for rows that are not laid out. The class's very
     * tall screen lets every section lay out, and the wait covers rows that bind late.
     */
    private fun RecyclerView.row(position: Int): View =
        waitFor("row $position") { findViewHolderForAdapterPosition(position)?.itemView }

    /** The tiles of a game row, once its games are bound. */
    private fun RecyclerView.tiles(position: Int, count: Int): List<View> = waitFor("games of row $position") {
        // Polling lasts until the inner game list has exactly count children. A row that binds
        // more or fewer tiles never matches and times out.
        row(position).findViewById<RecyclerView>(R.id.rvGames).takeIf { it.childCount == count }
    }.let { games -> (0 until count).map { games.findViewHolderForAdapterPosition(it)!!.itemView } }

    @Test
    fun homeShowsTheServersSectionsWithTheGamesOfTheCatalogue() {
        val home = openHome()

        // carousel, status, game row, jackpots, categories, text carousel, footer: as homepage.json
        assertEquals(listOf(0, 2, 1, 6, 3, 4, 5), home.viewTypes())
        assertEquals("Top games", home.row(2).findViewById<TextView>(R.id.categoryTitle).text.toString())
        // the row's games in the catalogue's order, with the catalogue's jackpot codes
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            home.tiles(2, 3).map { it.findViewById<View>(R.id.ticker_layout).visibility })
        // The grid is read only once it has all three children; before that, takeIf yields null
        // and polling continues.
        assertEquals(listOf("Slots", "Jackpots", "Table games"), waitFor("categories") {
            val grid = home.row(4).findViewById<RecyclerView>(R.id.gameCategoriesRecyclerView)
            (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.categoryName).text.toString() }
                .takeIf { it.size == 3 }
        })
        // a guest has no status banner
        assertEquals(View.GONE, home.row(1).findViewById<ImageView>(R.id.userStateBannerImage).visibility)
    }

    @Test
    fun theCategoriesOfAHomeThatIsGoneNoLongerFollowTheLanguage() {
        // This TextView is held by the test, so it can still be read after Home's views are
        // removed from the screen.
        val title = openHome().row(4).findViewById<TextView>(R.id.title)
        assertEquals("Toate categoriile", title.text.toString())
        // a screen opened from Home takes its place, and Home's views go
        activity.showChildFragment(GamesListFragment.newInstance("slots"))
        // idle runs the pending fragment transaction, so Home is replaced before the language is
        // switched.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.menuLanguage).performClick()
        // The detached title keeps its old text: the categories of a Home that is gone do not
        // react to the language change.
        assertEquals("Toate categoriile", title.text.toString())
        // and back, the language the later tests read
        activity.findViewById<View>(R.id.menuLanguage).performClick()
    }

    @Test
    fun aGameRowShowsItsOwnGamesInItsOwnOrder() {
        // an editors' row of two hand-picked games, under a category that holds four others
        StandInServer.start().apply {
            // The replaced text must match homepage.json exactly. Otherwise the top row keeps its
            // three games and tiles(2, 2) times out.
            put("homepage.json", read("homepage.json").replace("\"categoryId\": \"top\", \"content\": [{\"id\": \"starburst\"}, {\"id\": \"book-of-ra\"}, {\"id\": \"age-of-gods\"}]",
                "\"categoryId\": \"slots\", \"content\": [{\"id\": \"roulette\"}, {\"id\": \"age-of-gods\"}]"))
        }
        val home = openHome()

        // European Roulette, then Age of the Gods with its jackpot ticker
        assertEquals(listOf(View.GONE, View.VISIBLE), home.tiles(2, 2).map { it.findViewById<View>(R.id.ticker_layout).visibility })
    }

    @Test
    fun aPlayerWithoutDepositSeesTheDepositBannerWhichOpensTheDepositPage() {
        // Logging in before Home opens makes Home start with a player whose account has no
        // deposit.
        login("newplayer")
        val home = openHome()

        val banner = waitFor("status banner") {
            // The banner becomes visible only after the client status arrives, so the wait is for
            // VISIBLE and not just for the view.
            home.row(1).findViewById<ImageView>(R.id.userStateBannerImage).takeIf { it.visibility == View.VISIBLE }
        }
        banner.performClick()

        // The search goes through child managers as well, because the WebViewFragment may be
        // nested inside another fragment.
        val page = waitFor("deposit page") { fragments(activity.supportFragmentManager).filterIsInstance<WebViewFragment>().firstOrNull() }
        // The page URL is the server's API page path for DEPOSIT, passed to the fragment under the
        // "Uri" argument.
        assertEquals(StandInServer.URL + "api/v3_14_0/page/DEPOSIT", page.requireArguments().getString("Uri"))
    }

    /**
     * Depth first: each fragment, then all fragments of its child manager, recursively.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    @Test
    fun theRateCardComesAfterThreeLoginDaysAndStaysAwayAfterLater() {
        val today = LocalDate.now()
        val store = get<UserDataStore>()
        // One stored login yesterday plus today's login makes two days in a row, one short of the
        // three the card needs.
        store.setLogins(setOf(today.minusDays(1).asString()))
        login("player")
        // two days in a row: no card yet
        assertTrue(7 !in openHome().viewTypes())

        // a run up to yesterday whose stored (hashed) order does not end on yesterday: the streak goes by the date
        store.setLogins(generateSequence(2L) { it + 1 }.map { n -> (n downTo 1).map { today.minusDays(it).asString() } }
            .first { HashSet(it).last() != it.last() }.toSet())
        // The set stored above holds every day from n days ago up to yesterday, for the smallest n
        // of 2 or more whose HashSet order does not end on yesterday. For example, with n = 2 the
        // set is two days ago and yesterday, and it is taken only if hashing lists yesterday
        // first. With today's login this makes a run of at least three days.
        login("player")
        val home = openHome()
        // The rate card (type 7) sits right after the game row and before the jackpots.
        assertEquals(listOf(0, 2, 1, 7, 6, 3, 4, 5), home.viewTypes())

        // row 3 is the rate card here. Its "no" button removes it from this list at once, and a
        // freshly opened Home does not show it again.
        home.row(3).findViewById<View>(R.id.rating_no_button).performClick()
        assertTrue(7 !in home.viewTypes())
        assertTrue(7 !in openHome().viewTypes())
    }

    @Test
    fun theJackpotRowShowsTheAmountsOfTheFeed() {
        StandInServer.start().apply {
            // a third-party jackpot under a Playtech code (its provider names the ticker): the Playtech amount is shown
            put("jackpots.json", read("jackpots.json").replace("\"thirdParty\": [", "\"thirdParty\": [{\"provider\": \"aogs\", " +
                "\"game\": \"aogs\", \"name\": \"Gods\", \"country\": \"RO\", \"base\": 900.0, \"step\": 0.05},"))
            // the editors' jackpot row may hold a game without a jackpot code: it shows no ticker
            put("homepage.json", read("homepage.json").replace("\"gladiator\"]", "\"gladiator\", \"book-of-ra\"]"))
        }
        // Both server edits are made before Home opens, so its first load already sees them.
        val home = openHome()

        // age-of-gods (aogs) and gladiator (glrj) in the Playtech feed, from 48,250 and 12,100 RON
        val amounts = waitFor("jackpot amounts") {
            // Only the first two tiles have tickers. The wait lasts until both show text, since
            // amounts arrive after the feeds load.
            home.tiles(3, 3).take(2).map { it.findViewById<TextView>(R.id.ticker).text.toString() }.takeIf { it.all(String::isNotEmpty) }
        }
        // Matches 47 or 48 thousand with grouping, two decimals and the currency.
        assertTrue(amounts.toString(), Regex("4[78],\\d{3}\\.\\d{2} RON").matches(amounts[0]))
        assertTrue(amounts.toString(), Regex("12,\\d{3}\\.\\d{2} RON").matches(amounts[1]))
        // The third tile, the game without a jackpot code, shows no ticker.
        assertEquals(View.GONE, home.tiles(3, 3)[2].findViewById<View>(R.id.ticker_layout).visibility)
    }

    @Test
    fun aTickerThatALaterFeedReplacedStopsCountingOnceNoTileShowsIt() {
        // Shining Crown (not on Home) under the third-party egt jackpot
        StandInServer.start().apply { put("games.json", read("games.json").replace("\"shcr\", \"jackpotCode\": \"\"", "\"shcr\", \"jackpotCode\": \"egt\"")) }
        // The categories are refreshed again after the edit: loadCatalogue already stored the
        // catalogue without the egt code.
        runBlocking(Dispatchers.IO) { get<CategoryRepo>().refresh() }
        openHome()
        // The activity-scoped view model, the same instance Home's tiles read their tickers from.
        val jackpots = activity.getViewModel<JackpotViewModel>()
        val game = runBlocking(Dispatchers.IO) { get<GamesRepo>().loadGame("shining-crown")!! }
        // findTicker finds a ticker for a game that no Home tile shows, through its jackpot code.
        val first = waitFor("ticker") { jackpots.findTicker(game) }

        jackpots.refreshThirdPartyTickers()
        // Identity (!==) and not equality: the wait lasts until the later feed put a new ticker
        // object in place of the first.
        waitFor("next ticker") { jackpots.findTicker(game)?.takeIf { it !== first } }
        val amount = first.value!!.amount
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // After five seconds of main-looper time the replaced ticker's amount has not moved.
        assertEquals(amount, first.value!!.amount, 0.0)
    }
}
