/*
 * Drives the account area end to end under Robolectric, with the app's Koin graph talking to
 * StandInServer over HTTP. Before each test the server is started and the JVM-wide DeepLinkRouter
 * is rebound to the current Koin. Most tests log in through the real SessionManager, open a screen
 * from a deep link through ContainerActivity and poll with waitUntil until the asynchronous result
 * shows. Every activity built is recorded in screens, so stop() can tear them down before the app
 * stops.
 */
package fortuna.vegas.android.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.http.SslCertificate
import android.net.http.SslError
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.deposit.view.DepositFragment
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import fortuna.vegas.android.Vegas
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.navigation.DeepLinkRouter
import fortuna.vegas.android.presentation.container.ContainerActivity
import fortuna.vegas.android.presentation.main.MainActivity
import fortuna.vegas.android.rebind
import fortuna.vegas.android.stopApp
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.update.dialog.UpdateDialog
import fortuna.vegas.android.utils.WrongCredentialsDialog
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.download.DownloadEvent
import fortuna.vegas.android.utils.download.DownloadState
import fortuna.vegas.android.utils.download.DownloadWorker
import fortuna.vegas.android.utils.translations.TranslationManager
import fortuna.vegas.android.utils.managers.url.UrlProvider
import fortuna.vegas.android.waitUntil
import fortuna.vegas.android.webview.WebViewFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executor
import java.util.zip.ZipFile

/** The account screen, its pages, contact, About, notifications, the sportsbook and app updates. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Vegas::class)
class AccountPagesTest {

    private val app = ApplicationProvider.getApplicationContext<Vegas>()
    /**
     * A getter rather than a stored value: each test's Application starts a new Koin, so the
     * lookup has to happen at each use.
     */
    private val koin get() = GlobalContext.get()
    private lateinit var server: StandInServer
    /**
     * Controllers of every activity a test builds, kept so that each one can be paused, stopped
     * and destroyed after the test.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun startServer() {
        server = StandInServer.start()
        server.reset()
        // DeepLinkRouter is one object for the whole JVM: it would keep what it took from an earlier test's Koin
        rebind(DeepLinkRouter, "sessionProvider", koin.get<UserDataStore>())
        rebind(DeepLinkRouter, "transferStoreProvider", koin.get<UrlProvider>())
    }

    /** Screens close, and Koin stops once the texts that Vegas loads in the background at start are in. */
    @After
    fun stop() {
        // Runs before stopApp, so the teardown callbacks of the screens still find Koin started.
        screens.forEach { it.pause().stop().destroy() }
        stopApp()
    }

    /** The configuration the splash loads, then the log-in of the stand-in's player. */
    private fun logIn() {
        // a device has an id; Robolectric's settings start without one
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "3f2a9c0d51e7b846")
        // The configuration is loaded before the log-in; runBlocking on the IO dispatcher keeps
        // these network calls off the main thread that Robolectric runs the test on.
        runBlocking(Dispatchers.IO) { koin.get<ConfigurationRepo>().refresh() }
        runBlocking(Dispatchers.IO) { koin.get<SessionManager>().startSession(LoginBody("player", "Vegas2024"), false, null) }
        // The client status reaches the LiveData later, so it is polled until it is non-null.
        waitUntil("logged in", 30) { koin.get<SessionManager>().clientStatusLiveData.value != null }
    }

    /**
     * Every screen is opened through ContainerActivity, which routes the URI to a fragment.
     */
    private fun open(link: String): FragmentActivity = start(ContainerActivity::class.java, Uri.parse(link))

    private fun <A : Activity> start(type: Class<A>, link: Uri? = null): A =
        Robolectric.buildActivity(type, Intent(app, type).setData(link)).setup().also { screens += it }.get()

    /**
     * The page sits two levels down: the host fragment in fragment_container, then the page in
     * layout_container of the host's child manager; the result is null when either is missing.
     */
    private fun shown(activity: FragmentActivity): Fragment? {
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) ?: return null
        return host.childFragmentManager.findFragmentById(R.id.layout_container)
    }

    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun FragmentActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        // A click posts work to the main looper; idling runs that work so the next assertion sees
        // its result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun loadedUrl(activity: FragmentActivity) =
        shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    /**
     * Example: page("HELP") gives StandInServer.URL followed by api/v3_14_0/page/HELP.
     */
    private fun page(name: String) = StandInServer.URL + "api/v3_14_0/page/" + name

    @Test
    fun accountShowsTheClientsNameAndBalanceAndHidesIt() {
        logIn()
        val account = open("ftnvegascp://account")
        // The name is filled only once the client status arrives, so it is polled rather than read
        // at once.
        waitUntil("name shown", 30) { account.text(R.id.name) == "Ana Popescu" }
        assertEquals("250 RON", account.text(R.id.moneyAmount))

        // Each click toggles both the shown amount and the stored flag; a second click brings the
        // amount back.
        account.click(R.id.hideBalanceSwitch)
        assertEquals("******", account.text(R.id.moneyAmount))
        assertTrue(koin.get<UserDataStore>().isBalanceHidden())
        account.click(R.id.hideBalanceSwitch)
        assertEquals("250 RON", account.text(R.id.moneyAmount))
    }

    @Test
    fun anEndedSessionShowsTheAutologoutNoticeAndLogsOut() {
        logIn()
        // Replaces the server's session.json so that the session reports an idle timeout of zero
        // seconds.
        server.put("session.json", "{\"idleTimeoutSeconds\": 0}")
        Thread.sleep(10)
        // created and started, not yet resumed: only the refresh that hands on the expiry task runs
        // (onResume's own refresh hands on none, and would race it to the log-out)
        val link = Intent(app, ContainerActivity::class.java).setData(Uri.parse("ftnvegascp://account"))
        val account = Robolectric.buildActivity(ContainerActivity::class.java, link).create().start().also { screens += it }.get()
        // A lambda, because the container's child fragment manager can only be looked up after the
        // screen has built it; the notice is the dialog fragment tagged error there.
        val dialogs = { account.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.childFragmentManager }

        waitUntil("autologout notice", 30) { dialogs().findFragmentByTag("error") != null }
        val notice = dialogs().findFragmentByTag("error") as WrongCredentialsDialog
        // The title is compared with the translation, so the check holds in whatever language the
        // texts load in.
        assertEquals(TranslationManager.translate("client.autologout"), notice.arguments?.getString("title"))
        notice.requireView().findViewById<View>(R.id.btnOk).performClick()
        // Log-out must clear both the stored logged-in flag and the session's client status.
        waitUntil("logged out", 30) { !koin.get<UserDataStore>().isLoggedPrefs() && koin.get<SessionManager>().clientStatusLiveData.value == null }
    }

    @Test
    fun anAccountRowOpensThePageTheServerGives() {
        logIn()
        val account = open("ftnvegascp://account")
        // Menu rows become visible only after the account menu loads.
        waitUntil("menu shown", 30) { account.findViewById<View>(R.id.withdraw).visibility == View.VISIBLE }
        account.click(R.id.withdraw)
        waitUntil("page opened", 30) { shown(account) is WebViewFragment }
        // The row opens the URL the server gives for WITHDRAWAL in the WebView page.
        assertEquals(page("WITHDRAWAL"), loadedUrl(account))
    }

    @Test
    fun theDepositScanRowOpensTheCreditSlipDeposit() {
        logIn()
        val account = open("ftnvegascp://account")
        waitUntil("menu shown", 30) { account.findViewById<View>(R.id.depositScan).visibility == View.VISIBLE }
        account.click(R.id.depositScan)
        waitUntil("deposit opened", 30) { shown(account) is DepositFragment }
    }

    @Test
    fun aDepositLinkInAPageHandsOverToTheDepositPage() {
        logIn()
        // The page URL is percent-encoded so that its own : and / survive as the value of the url
        // query parameter.
        val web = open("ftnvegascp://webview?url=" + Uri.encode(page("HELP")))
        waitUntil("page opened", 30) { shown(web) is WebViewFragment }
        val view = web.findViewById<WebView>(R.id.webView)
        val client = shadowOf(view).webViewClient
        // True means the client handles the link itself instead of letting the WebView load it;
        // the native-navigation parameter makes it load the DEPOSIT page in its place.
        assertTrue(client.shouldOverrideUrlLoading(view, page("HELP") + "?native-navigation=deposit"))
        waitUntil("deposit page", 30) { loadedUrl(web) == page("DEPOSIT") }

        // a plain link, then the pending-withdrawal link: the deposit page does not come back
        assertTrue(client.shouldOverrideUrlLoading(view, page("HELP")))
        assertTrue(client.shouldOverrideUrlLoading(view, page("HELP") + "?native-navigation=pendingwithdraw"))
        // Right after the handover the plain link is still the last one loaded, because the
        // pending page arrives asynchronously; the deposit page is never loaded again.
        assertEquals(page("HELP"), loadedUrl(web))
        waitUntil("pending page", 30) { loadedUrl(web) == page("PENDING_WITHDRAWAL") }
    }

    @Test
    fun aPageWithAnUntrustedCertificateIsNotLoaded() {
        val web = open("ftnvegascp://webview?url=" + Uri.encode(page("HELP")))
        val view = web.findViewById<WebView>(R.id.webView)
        val answers = mutableListOf<String>()
        // Records the answer the client gives; both methods are overridden, so nothing else
        // happens on either call.
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        // An untrusted-issuer error for the page's own URL; the client answers through an alert
        // dialog rather than at once.
        shadowOf(view).webViewClient.onReceivedSslError(view, handler, SslError(SslError.SSL_UNTRUSTED, SslCertificate("HELP", "unknown issuer", Date(), Date()), page("HELP")))
        // Even the dialog's positive button must end in cancel, so the page is never loaded past
        // the error.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("cancel"), answers)
    }

    @Test
    fun theContactFormSendsTheMessageTypedAndRefusesAnEmptyField() {
        logIn()
        val contact = open("ftnvegascp://contact")
        contact.click(R.id.contactForm)
        // The form is prefilled from the logged-in client; the lookup is nullable because the
        // form's views exist only after the click's work has run.
        waitUntil("form prefilled", 30) { contact.findViewById<EditText?>(R.id.surname)?.text?.toString() == "Popescu" }
        // The server's shared list of received mails, created empty if absent, so the test can
        // watch it fill.
        val mails = server.state<MutableList<String>>("mails") { mutableListOf() }

        contact.click(R.id.submitButton)
        // An empty message sets an error on the field and sends nothing.
        assertNotNull(contact.findViewById<EditText>(R.id.message).error)
        assertTrue(mails.isEmpty())

        contact.findViewById<EditText>(R.id.message).setText("My withdrawal has not arrived")
        contact.click(R.id.submitButton)
        waitUntil("mail sent", 30) { mails.isNotEmpty() }
        assertTrue(mails.single().contains("My withdrawal has not arrived"))
        assertTrue(mails.single().contains("player@vegas.example"))
    }

    @Test
    fun aBrowserLinkCarriesTheSessionToThePage() {
        logIn()
        // The transferSession=true suffix makes the app open a transfer URL that carries the
        // session instead of opening the target itself.
        val target = page("LOTTO") + "/transferSession=true"
        open("ftnvegascp://browser?url=" + Uri.encode(target))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // Redirects are not followed, so the 302 and its headers can be read directly.
        val transfer = URL(opened.dataString).openConnection() as HttpURLConnection
        transfer.instanceFollowRedirects = false
        assertEquals(302, transfer.responseCode)
        assertEquals(target, transfer.getHeaderField("Location"))
        // The token holds cookies separated by semicolons; the SESSION= one, trimmed, must lead
        // the transfer's Set-Cookie, e.g. "A=1; SESSION=xyz" gives "SESSION=xyz".
        val session = koin.get<SessionManager>().getSessionToken()!!.split(";").first { it.trim().startsWith("SESSION=") }.trim()
        assertTrue(transfer.getHeaderField("Set-Cookie").startsWith(session))
    }

    @Test
    fun notificationsSwitchOffAndOnWithTheServerTold() {
        logIn()
        // The Firebase instance id task completes asynchronously, and its token keys the server's
        // subscriptions.
        val token = FirebaseInstanceId.getInstance().instanceId.also { waitUntil("token", 30) { it.isComplete } }.result.token
        val store = koin.get<UserDataStore>()
        store.setFirebaseToken(token) // as the splash keeps it
        val switch = start(MainActivity::class.java).findViewById<CompoundButton>(R.id.menuNotificationsSwitch)
        // Keyed by token, each entry holds topic flags such as mkt as the server last received
        // them.
        val told = server.state<JsonObject>("subscriptions") { JsonObject() }

        // Each click flips the switch; the stored flag and the server's mkt flag must follow in
        // both directions.
        switch.performClick()
        waitUntil("server told on", 30) { told.getAsJsonObject(token)?.get("mkt")?.asBoolean == true }
        assertTrue(store.isNotificationEnabled())
        switch.performClick()
        waitUntil("server told off", 30) { told.getAsJsonObject(token)?.get("mkt")?.asBoolean == false }
        assertFalse(store.isNotificationEnabled())
    }

    @Test
    fun theNotificationScreenDescribesEachKindBelowItsTitle() {
        // The texts load in the background; without this wait the titles could still be empty.
        waitUntil("texts loaded", 30) { TranslationManager.initializedState.value == true }
        val screen = open("ftnvegascp://notification")
        for ((title, description) in listOf(R.id.tickets to R.id.ticketsDescription, R.id.bonuses to R.id.bonusesDescription, R.id.silentMode to R.id.silentModeDescription)) {
            assertTrue(screen.text(title).isNotEmpty())
            // A description equal to its title would show the same text twice.
            assertNotEquals(screen.text(title), screen.text(description))
        }
    }

    @Test
    fun aboutShowsItsVersionAndOpensThePrivacyPolicy() {
        runBlocking(Dispatchers.IO) { koin.get<ConfigurationRepo>().refresh() }
        val about = open("ftnvegascp://about")
        assertEquals("1.1.6", about.text(R.id.txtVersion))
        about.click(R.id.btnPrivacyPolicy)
        // The privacy link leaves the app as an ACTION_VIEW intent for the PRIVACY page URL.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(page("PRIVACY"), opened.dataString)
    }

    /** The cross-sell screen's download button, then the update dialog's. */
    private fun downloadSportsbook(): FragmentActivity {
        runBlocking(Dispatchers.IO) { koin.get<ConfigurationRepo>().refresh() }
        val crossSell = open("ftnvegascp://crossSelling")
        crossSell.click(R.id.downloadButton)
        // Exactly one UpdateDialog must be in the page's parent fragment manager; single() fails
        // on none or on two.
        val dialog = shown(crossSell)!!.parentFragmentManager.fragments.filterIsInstance<UpdateDialog>().single()
        dialog.requireView().findViewById<View>(R.id.btnUpdate).performClick()
        return crossSell
    }

    @Test
    fun anUpdateApkDownloadsFromTheServerAndTheInstallerIsRaised() {
        // Registers androidx.startup's provider as the manifest would, so its initializers run
        // before the download starts.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "fortuna.vegas.android.cp.androidx-startup")
        downloadSportsbook()
        var installer: Intent? = null
        // Each poll consumes the next started activity, and the loop ends at the first one found.
        waitUntil("installer raised", 30) { installer = shadowOf(app).nextStartedActivity; installer != null }
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer!!.action)
        // The installer receives a content URI under the app's provider authority rather than the
        // file path.
        assertEquals("content://fortuna.vegas.android.cp.provider/download/vegas_update.apk", installer!!.dataString)
        val apk = File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "vegas_update.apk")
        // The downloaded file is a zip archive whose manifest entry names the package the update
        // installs.
        ZipFile(apk).use { zip ->
            val manifest = zip.getInputStream(zip.getEntry("AndroidManifest.txt")).reader().readText()
            assertTrue(manifest.contains("package=eu.feg.sb.cp"))
        }
    }

    @Test
    fun theSportsbookLinkOpensTheStore() {
        // Turning updateSportApp on in the configuration makes the same button lead to the store
        // instead of a download.
        server.put("configuration.json", server.read("configuration.json").replace("\"updateSportApp\": false", "\"updateSportApp\": true"))
        downloadSportsbook()
        assertEquals("market://details?id=eu.feg.sb.cp", shadowOf(app).nextStartedActivity.dataString)
    }

    /** The stand-in streams APKs without a Content-Length: no progress is made up then. */
    @Test
    fun aDownloadWithoutAContentLengthShowsNoMadeUpProgress() {
        val events = mutableListOf<DownloadEvent>()
        // Null values are skipped, so only real events are recorded.
        val record = Observer<DownloadEvent?> { it?.let(events::add) }
        // every posted event reaches the observer at once, none is merged into the next
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun isMainThread() = true
        })
        // DownloadState is one object for the whole JVM, so any event left by another test is
        // cleared first.
        DownloadState.events.value = null
        DownloadState.events.observeForever(record)
        DownloadState.url = StandInServer.SECURE_URL + "download/vegas.apk"
        // WorkerParameters is built through its only constructor by reflection, with a random id,
        // no input, no tags and a direct executor; the argument list must match that constructor
        // exactly or newInstance throws.
        val params = WorkerParameters::class.java.constructors.single().newInstance(UUID.randomUUID(), Data.EMPTY,
            emptyList<String>(), WorkerParameters.RuntimeExtras(), 0, Executor(Runnable::run), null, null, null, null) as WorkerParameters
        try {
            // doWork() runs the whole download on this thread and returns when it ends.
            DownloadWorker(app, params).doWork()
        } finally {
            DownloadState.events.removeObserver(record)
            ArchTaskExecutor.getInstance().setDelegate(null)
        }
        assertTrue(events.last() is DownloadEvent.Success)
        // Without a Content-Length every reported progress must still be a real percentage; e.g.
        // dividing by an unknown length of -1 would give a negative value outside 0..100.
        assertTrue(events.filterIsInstance<DownloadEvent.InProgress>().all { it.progress in 0..100 })
    }
}
