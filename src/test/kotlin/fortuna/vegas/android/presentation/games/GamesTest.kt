package fortuna.vegas.android.presentation.games

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.favourites.FavouritesFragment
import fortuna.vegas.android.favourites.FavouritesViewModel
import fortuna.vegas.android.gamedetails.GameDetailsFragment
import fortuna.vegas.android.presentation.game.categories.GameCategoryView
import fortuna.vegas.android.repository.category.CategoryRepo
import fortuna.vegas.android.search.SearchFragment
import fortuna.vegas.android.utils.ViewState
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.game.AccountSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * The games screens and the game actions as the app (Vegas and its Koin modules) joins them,
 * against the stand-in server's catalogue, favourites and PAS.
 */
@RunWith(RobolectricTestRunner::class)
class GamesTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        StandInServer.start().reset()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5ca1ab1e")
        runBlocking {
            get<ConfigurationRepo>().refresh()
            get<CategoryRepo>().refresh()
        }
    }

    @After
    fun stop() = stopKoin()

    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting until $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun <T> LiveData<T>.await(what: String, condition: (T) -> Boolean): T {
        var last: T? = null
        observeForever { last = it }
        waitUntil(what) { last?.let(condition) == true }
        return last!!
    }

    private fun show(fragment: Fragment): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    private fun count(list: RecyclerView) = list.adapter?.itemCount ?: 0

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) as GameCategoryView }

    private fun GameCategoryView.title() = findViewById<TextView>(R.id.categoryTitle).text.toString()

    private fun GameCategoryView.games() = count(findViewById(R.id.rvGames))

    // the screens call the session and the game helper off the main thread, as here
    private fun login() = runBlocking(Dispatchers.IO) {
        get<SessionManager>().startSession(LoginBody("player", "Vegas2024"), false, null)
    }

    private fun favouriteIds() = get<FavouritesViewModel>().getFavouriteGames()

    @Test
    fun catalogueFromTheServerIsStoredAndShownByCategory() {
        val list = show(GamesFragment.newInstance()).findViewById<RecyclerView>(R.id.gamesRecyclerView)
        waitUntil("categories shown") { list.childCount > 0 }
        assertEquals(4, count(list))
        val top = rows(list).first()
        assertEquals("Top games", top.title())
        assertEquals(3, top.games())
    }

    @Test
    fun categoryListsItsGames() {
        val list = show(GamesListFragment.newInstance("jackpots")).findViewById<RecyclerView>(R.id.recycler_view_list)
        waitUntil("games shown") { count(list) > 0 }
        assertEquals(2, count(list))
    }

    @Test
    fun detailsShowAStoredGame() {
        val view = show(GameDetailsFragment.newInstance("book-of-ra"))
        waitUntil("game shown") { view.findViewById<TextView>(R.id.txtGameName).text.isNotEmpty() }
        assertEquals("Book of Ra", view.findViewById<TextView>(R.id.txtGameName).text.toString())
        assertEquals("Explore the pyramids.", view.findViewById<TextView>(R.id.txtGameDescription).text.toString())
    }

    @Test
    fun searchFindsGamesByPartOfTheNameWhateverTheCase() {
        val view = show(SearchFragment.newInstance())
        val results = view.findViewById<RecyclerView>(R.id.searchRecyclerView)
        view.findViewById<EditText>(R.id.searchEditText).setText("sTaR")
        waitUntil("results shown") { results.childCount > 0 }
        // Starburst is in two categories; each row holds only it
        assertEquals(listOf("Top games", "Slots"), rows(results).map { it.title() })
        assertEquals(listOf(1, 1), rows(results).map { it.games() })

        view.findViewById<EditText>(R.id.searchEditText).setText("bingo")
        waitUntil("no result shown") { view.findViewById<View>(R.id.noResultText).visibility == View.VISIBLE }
        assertEquals(View.GONE, results.visibility)
    }

    @Test
    fun favouriteIsStoredSentAndShownInOrderAndRestoredAfterANewLogin() {
        login()
        val helper = get<AccountSource>()
        runBlocking(Dispatchers.IO) { helper.loadAccount("book-of-ra", false) }
        val clientService = get<ClientService>()
        val onServer = runBlocking { clientService.getFavorites() } as Result.Success
        assertEquals(listOf("starburst", "book-of-ra"), onServer.value)
        favouriteIds().await("favourites stored") { it.size == 2 }.let { games ->
            assertEquals(listOf("starburst", "book-of-ra"), games.map { it.id })
            assertTrue(games.all { it.isFavorite })
        }
        val list = show(FavouritesFragment.newInstance()).findViewById<RecyclerView>(R.id.gamesList)
        waitUntil("favourites shown") { count(list) == 2 }

        runBlocking(Dispatchers.IO) { get<SessionManager>().logout() }
        favouriteIds().await("favourites cleared") { it.isEmpty() }
        login()
        assertEquals(listOf("starburst", "book-of-ra"), favouriteIds().await("favourites restored") { it.size == 2 }.map { it.id })
    }

    @Test
    fun playingAGameOpensThePlayerOnTheUrlBuiltFromTheTemplate() {
        login()
        val helper = get<AccountSource>()
        runBlocking(Dispatchers.IO) { helper.register("GAME", "starburst") }
        val state = helper.getStatus().await("game URL") { it is ViewState.SUCCESS } as ViewState.SUCCESS
        assertEquals(BuildConfig.PAS_URL + "game/GAME?code=starburst", state.url)

        val intent = Intent(app, PlayGameActivity::class.java).putExtra("url_param", state.url)
        val player = Robolectric.buildActivity(PlayGameActivity::class.java, intent).setup().get()
        assertEquals(state.url, shadowOf(player.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun aLoggedOutTapAsksToLogIn() {
        val helper = get<AccountSource>()
        runBlocking(Dispatchers.IO) { helper.register("GAME", "starburst") }
        helper.getStatus().await("log-in asked") { it is ViewState.UNAUTHORIZED }
    }
}
