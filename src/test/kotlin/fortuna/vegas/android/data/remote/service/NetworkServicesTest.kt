/*
 * Runs the app's network services, as resolved from the started Koin graph, against StandInServer
 * and checks both the parsed replies and how failures arrive as Result.GenericError with an HTTP
 * code. Each test begins from a reset server whose canned JSON files can be overwritten with put,
 * and the next call in the same test sees the changed reply. Log-in state is carried from call to
 * call by the session cookie, so tests that need a player call login before the calls that need
 * one. stopApp after each test ends the Koin context that every service lookup depends on.
 */
package fortuna.vegas.android.data.remote.service

import android.app.Application
import android.provider.Settings
import android.webkit.CookieManager
import androidx.test.core.app.ApplicationProvider
import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.data.local.database.AppDatabase
import fortuna.vegas.android.di.CookieManagerFactory
import fortuna.vegas.android.security.session.SessionStore
import fortuna.vegas.android.stopApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/**
 * The network layer as the app's Koin modules join it (ServiceModule: OkHttpClientFactory,
 * RetrofitFactory, the real services), against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkServicesTest {

    /**
     * The application context, used only to write the device's ANDROID_ID into Robolectric's
     * settings provider.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        // start() hands back the shared server, and reset restores its default files so that a put
        // from an earlier test cannot leak into this one.
        StandInServer.start().reset()
        // a device has an ANDROID_ID, which log-in sends along
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5ca1ab1e")
    }

    @After
    fun stop() = stopApp()

    /**
     * Resolves T from the global Koin context at each call; this throws if no context is started
     * or T has no definition.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /**
     * Getters rather than stored fields: every access asks Koin again, so each test gets the
     * instances of its own app start.
     */
    private val clientService: ClientService get() = get()
    private val restService: RestService get() = get()

    /**
     * An unchecked cast: any non-success result fails the test with a ClassCastException rather
     * than an assertion message.
     */
    private fun <T> Result<T>.value(): T = (this as Result.Success<T>).value

    @Test
    fun configurationNamesTheServersOfThisMachine() = runBlocking {
        val config = restService.getConfiguration().value()
        assertEquals("RON", config.market?.marketCurrency)
        assertEquals("RO", config.geoLocation?.get("allowedCountryCodes"))
        assertEquals(BuildConfig.PAS_URL + "login", config.endpoints?.get("pasLogin"))
        assertEquals(listOf("Deposit", "Withdrawal"), config.account?.menu?.take(2)?.map { it.name })

        // A JSON array where an object is expected cannot be parsed, and the service reports this
        // as a GenericError rather than throwing.
        StandInServer.start().put("configuration.json", "[]")
        assertTrue(restService.getConfiguration() is Result.GenericError)
    }

    @Test
    fun aFailedConfigurationRefreshKeepsTheStoredConfiguration() = runBlocking(Dispatchers.IO) {
        get<ConfigurationRepo>().refresh()
        StandInServer.start().put("configuration.json", "[]")
        get<ConfigurationRepo>().refresh()
        // The second refresh fails to parse, yet exactly one row remains, so a failed refresh
        // neither deletes the stored configuration nor adds a second row.
        assertEquals(1, get<AppDatabase>().query("SELECT count(*) FROM configuration", null).use { it.moveToFirst(); it.getInt(0) })
    }

    @Test
    fun loginChecksThePassword() = runBlocking {
        val wrong = clientService.login(LoginBody("player", "wrong"))
        assertEquals(401, (wrong as Result.GenericError).code)
        // After the failed log-in, clientOverview is refused with 401 too, so a wrong password
        // leaves no usable session behind.
        assertEquals(401, (clientService.clientOverview() as Result.GenericError).code)

        assertTrue(clientService.login(LoginBody("player", "Vegas2024")).value().logged)
        // The third argument is the delta, so with 0.0 the balance must be exactly 250.
        assertEquals(250.0, clientService.clientOverview().value().balance, 0.0)
    }

    @Test
    fun catalogueHasGamesInCategories() = runBlocking {
        val catalogue = restService.getGamesAndCategories().value()
        assertEquals(6, catalogue.games.size)
        assertEquals(listOf("age-of-gods", "gladiator"), catalogue.categories.first { it.id == "jackpots" }.gameIds)
        assertEquals("aogs", catalogue.games.first { it.id == "age-of-gods" }.jackpotCode)
    }

    @Test
    fun favouritesChangeAndStay() = runBlocking {
        clientService.login(LoginBody("player", "Vegas2024")).value()
        // The favourites live on the server for the session. After roulette is added and starburst
        // removed, only roulette is left, so starburst must be the account's only favourite at the
        // start.
        assertTrue(clientService.addFavorite("roulette").value())
        assertTrue(clientService.removeFavorite("starburst").value())
        assertEquals(listOf("roulette"), clientService.getFavorites().value())
        // An unknown game id comes back as GenericError code 404 rather than as a false value.
        assertEquals(404, (clientService.addFavorite("no-such-game") as Result.GenericError).code)
    }

    @Test
    fun geolocationAnswersInEachServicesShape() = runBlocking {
        val geo = get<GeoLocationService>()
        // The three providers answer in different JSON shapes. The same service reads the country
        // into country for two of them and into countryCode for the third.
        assertEquals("RO", geo.getGeoLocation(BuildConfig.IPAPI_URL).value().country)
        assertEquals("RO", geo.getGeoLocation(BuildConfig.IPINFO_URL).value().country)
        assertEquals("RO", geo.getGeoLocation(BuildConfig.IP_API_URL).value().countryCode)

        StandInServer.start().put("geo.json", "{}")
        // With an empty reply object, the ipapi call returns GenericError with code 404.
        assertEquals(404, (geo.getGeoLocation(BuildConfig.IPAPI_URL) as Result.GenericError).code)
    }

    @Test
    fun jackpotFeedsGiveTickers() = runBlocking {
        val tickers = restService.getConfiguration().value().jackpotTickers!!
        val jackpots = get<JackpotService>()
        // The Playtech feed is a call executed synchronously rather than a Result. body() yields
        // null on an unsuccessful reply, and the !! then fails the test.
        val feed = jackpots.getPlaytechTickers(tickers.playtechUrl).execute().body()!!
        // toLocalTicker gives the codes that games carry as jackpotCode in the catalogue, in the
        // feed's order.
        assertEquals(listOf("aogs", "glrj"), feed.gameData!!.map { it.toLocalTicker().code })
        assertTrue(feed.gameData!![0].amountList!!.jackpotAmount!!.value > 40000)
        val thirdParty = jackpots.getThirdPartyTickers(tickers.thirdPartyUrl).value()
        assertEquals("egt", thirdParty.single().toLocalTicker(0.05).provider)
    }

    @Test
    fun pasSessionFollowsTheCasinoSession() = runBlocking {
        // Stores the configuration, whose endpoints include pasLogin under BuildConfig.PAS_URL,
        // before PasService is used.
        get<ConfigurationRepo>().refresh()
        val pas = get<PasService>()
        // Without a casino session, PAS answers successfully but with errorCode 1. After the
        // casino log-in, the same call gives 0.
        assertEquals(1, pas.login("player", "").value().errorCode)

        clientService.login(LoginBody("player", "Vegas2024")).value()
        assertEquals(0, pas.login("player", "").value().errorCode)
        assertTrue(clientService.getPtTmpValue().isNotEmpty())
        // The [gamecode] placeholder comes back unfilled in the URL.
        assertEquals(BuildConfig.PAS_URL + "game/GAME?code=[gamecode]", pas.getUrl("GAME").value().urls!![0].url)
        // An unknown URL type is reported in errorText inside a success, not as a GenericError.
        assertEquals("Unknown URL type", pas.getUrl("BINGO").value().errorText)
    }

    @Test
    fun sessionCookieTravelsWithLaterCalls() = runBlocking {
        clientService.login(LoginBody("player", "Vegas2024")).value()
        assertTrue(clientService.keepAlive() is Result.Success)
        assertTrue(clientService.getCookieHeader()!!.contains("SESSION="))
        // SessionStore holds the session cookie apart from the WebView's CookieManager, which lets
        // it outlive that store being cleared.
        assertTrue(get<SessionStore>().cookies.containsKey("SESSION"))

        // the WebView's store is gone after a restart; a new jar puts the kept session back
        CookieManager.getInstance().removeAllCookies(null)
        // Constructed only for what its constructor does; the instance itself is discarded.
        CookieManagerFactory(get<SessionStore>())
        assertTrue(clientService.keepAlive() is Result.Success)

        clientService.clearSession()
        // clearSession drops the session, so the server no longer recognises the next keepAlive
        // and refuses it with 401.
        assertEquals(401, (clientService.keepAlive() as Result.GenericError).code)
    }
}
