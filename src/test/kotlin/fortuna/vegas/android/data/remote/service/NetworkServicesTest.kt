package fortuna.vegas.android.data.remote.service

import android.accounts.AccountManager
import android.app.Application
import android.provider.Settings
import android.webkit.CookieManager
import androidx.test.core.app.ApplicationProvider
import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.di.ApiServiceDefinition
import fortuna.vegas.android.di.ClientServiceDefinition
import fortuna.vegas.android.di.CookieManagerDefinition
import fortuna.vegas.android.di.CookieManagerFactory
import fortuna.vegas.android.di.GameServiceDefinition
import fortuna.vegas.android.di.GsonProvider
import fortuna.vegas.android.di.HttpClientDefinition
import fortuna.vegas.android.di.JsonRetrofitDefinition
import fortuna.vegas.android.di.PersistenceServiceDefinition
import fortuna.vegas.android.di.RestServiceDefinition
import fortuna.vegas.android.di.SerializerProvider
import fortuna.vegas.android.di.XmlApiServiceDefinition
import fortuna.vegas.android.di.XmlRetrofitDefinition
import fortuna.vegas.android.security.session.AccountSessionStore
import fortuna.vegas.android.security.session.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import standin.StandInServer

/**
 * The network layer as ServiceModule joins it (OkHttpClientFactory, RetrofitFactory, the real
 * services), against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkServicesTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        StandInServer.start().reset()
        // a device has an ANDROID_ID, which log-in sends along
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5ca1ab1e")
        startKoin {
            androidContext(app)
            modules(module {
                single { androidContext().contentResolver }
                single { GsonProvider.invoke() }
                single { SerializerProvider.invoke() }
                single<SessionStore> { AccountSessionStore(androidContext(), AccountManager.get(androidContext())) }
                single(definition = CookieManagerDefinition)
                single(definition = HttpClientDefinition)
                single(named("Retrofit"), definition = JsonRetrofitDefinition)
                single(named("XmlRetrofit"), definition = XmlRetrofitDefinition)
                single(definition = ApiServiceDefinition)
                single(definition = PersistenceServiceDefinition)
                single(definition = GameServiceDefinition)
                single(definition = XmlApiServiceDefinition)
                single(definition = ClientServiceDefinition)
                single(definition = RestServiceDefinition)
                // as ClientRepositoryDefinition, SessionDefinition and GameSessionDefinition
                single { get<Retrofit>(named("Retrofit")).create(VegasApi::class.java) }
                single { GeoLocationService(get()) }
                single { JackpotService(get(), get()) }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    private val clientService: ClientService get() = get(ClientService::class.java)
    private val restService: RestService get() = get(RestService::class.java)

    private fun <T> Result<T>.value(): T = (this as Result.Success<T>).value

    @Test
    fun configurationNamesTheServersOfThisMachine() = runBlocking {
        val config = restService.getConfiguration().value()
        assertEquals("RON", config.market?.marketCurrency)
        assertEquals("RO", config.geoLocation?.get("allowedCountryCodes"))
        assertEquals(BuildConfig.PAS_URL + "login", config.endpoints?.get("pasLogin"))
        assertEquals(listOf("Deposit", "Withdrawal"), config.account?.menu?.take(2)?.map { it.name })

        StandInServer.start().put("configuration.json", "[]")
        assertTrue(restService.getConfiguration() is Result.GenericError)
    }

    @Test
    fun loginChecksThePassword() = runBlocking {
        val wrong = clientService.login(LoginBody("player", "wrong"))
        assertEquals(401, (wrong as Result.GenericError).code)
        assertEquals(401, (clientService.clientOverview() as Result.GenericError).code)

        assertTrue(clientService.login(LoginBody("player", "Vegas2024")).value().logged)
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
        assertTrue(clientService.addFavorite("roulette").value())
        assertTrue(clientService.removeFavorite("starburst").value())
        assertEquals(listOf("roulette"), clientService.getFavorites().value())
        assertEquals(404, (clientService.addFavorite("no-such-game") as Result.GenericError).code)
    }

    @Test
    fun geolocationAnswersInEachServicesShape() = runBlocking {
        val geo = get(GeoLocationService::class.java)
        assertEquals("RO", geo.getGeoLocation(BuildConfig.IPAPI_URL).value().country)
        assertEquals("RO", geo.getGeoLocation(BuildConfig.IPINFO_URL).value().country)
        assertEquals("RO", geo.getGeoLocation(BuildConfig.IP_API_URL).value().countryCode)

        StandInServer.start().put("geo.json", "{}")
        assertEquals(404, (geo.getGeoLocation(BuildConfig.IPAPI_URL) as Result.GenericError).code)
    }

    @Test
    fun jackpotFeedsGiveTickers() = runBlocking {
        val tickers = restService.getConfiguration().value().jackpotTickers!!
        val jackpots = get(JackpotService::class.java)
        val feed = jackpots.getPlaytechTickers(tickers.playtechUrl).execute().body()!!
        assertEquals(listOf("aogs", "glrj"), feed.gameData!!.map { it.toLocalTicker().code })
        assertTrue(feed.gameData!![0].amountList!!.jackpotAmount!!.value > 40000)
        val thirdParty = jackpots.getThirdPartyTickers(tickers.thirdPartyUrl).value()
        assertEquals("egt", thirdParty.single().toLocalTicker(0.05).provider)
    }

    @Test
    fun sessionCookieTravelsWithLaterCalls() = runBlocking {
        clientService.login(LoginBody("player", "Vegas2024")).value()
        assertTrue(clientService.keepAlive() is Result.Success)
        assertTrue(clientService.getCookieHeader()!!.contains("SESSION="))
        assertTrue(get(SessionStore::class.java).cookies.containsKey("SESSION"))

        // the WebView's store is gone after a restart; a new jar puts the kept session back
        CookieManager.getInstance().removeAllCookies(null)
        CookieManagerFactory(get(SessionStore::class.java))
        assertTrue(clientService.keepAlive() is Result.Success)

        clientService.clearSession()
        assertEquals(401, (clientService.keepAlive() as Result.GenericError).code)
    }
}
