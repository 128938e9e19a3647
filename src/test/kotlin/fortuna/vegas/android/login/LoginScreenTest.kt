package fortuna.vegas.android.login

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.textfield.TextInputLayout
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.changepassword.ChangePasswordDialog
import fortuna.vegas.android.changepassword.ChangePasswordResultDialog
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.mobileverification.MobileVerificationFragment
import fortuna.vegas.android.navigation.DeepLinkRouter
import fortuna.vegas.android.presentation.container.ContainerActivity
import fortuna.vegas.android.presentation.main.MainActivity
import fortuna.vegas.android.stopApp
import fortuna.vegas.android.utils.TickerSource
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.translations.TranslationManager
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
import standin.StandInServer

/**
 * The login screen as ftnvegascp://login opens it (ContainerActivity), against the stand-in
 * server's accounts.
 */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The shared server; it is reset in start() before each test.
     */
    private val server = StandInServer.start()
    /**
     * Replaced inside some tests by a new controller, so activity always refers to the current
     * screen.
     */
    private lateinit var screen: ActivityController<out FragmentActivity>
    private val activity get() = screen.get()

    @Before
    fun start() {
        server.reset()
        // a device has an ANDROID_ID, which log-in sends
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5ca1ab1e")
        // The deep link's data URI decides that the container shows the login screen.
        val intent = Intent(app, ContainerActivity::class.java).setData(Uri.parse("ftnvegascp://login"))
        screen = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup()
    }

    /** The screen is closed and the texts' first fetch awaited before Koin stops, so no work outlives it. */
    @After
    fun stop() {
        // The activity is taken through pause, stop and destroy before stopApp, so its lifecycle
        // work ends while Koin is still running.
        screen.pause().stop().destroy()
        stopApp()
    }

    /**
     * Looks one level deep: the activity's fragments and their direct children, not their
     * grandchildren.
     */
    private fun fragments(): List<Fragment> =
        activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }

    /**
     * Only resumed fragments count, so a dialog that is being dismissed or is not shown yet is
     * ignored.
     */
    private inline fun <reified T : Fragment> shown(): T? = fragments().filterIsInstance<T>().firstOrNull { it.isResumed }

    /**
     * Looks up a resumed fragment by its tag and returns it as a DialogFragment, or null when none
     * matches.
     */
    private fun dialog(tag: String) = fragments().firstOrNull { it.tag == tag && it.isResumed } as DialogFragment?

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Fills current, new and confirm, submits, waits for the result dialog and closes it with OK,
     * whatever the outcome.
     */
    private fun changePassword(from: String, to: String) {
        val form = shown<ChangePasswordDialog>()!!.requireView()
        form.type(R.id.currentPassword, from)
        form.type(R.id.newPassword, to)
        form.type(R.id.confirmNewPassword, to)
        form.findViewById<View>(R.id.btnChangePassword).performClick()
        waitUntil("result dialog") { shown<ChangePasswordResultDialog>() != null }
        shown<ChangePasswordResultDialog>()!!.requireView().findViewById<View>(R.id.btnOk).performClick()
    }

    private fun logIn(username: String, password: String) {
        // The login fragment is added after the deep link is handled, so the wait comes before its
        // fields are used.
        waitUntil("login screen") { shown<LoginFragment>() != null }
        val view = shown<LoginFragment>()!!.requireView()
        view.type(R.id.loginUsername, username)
        view.type(R.id.loginPassword, password)
        view.findViewById<View>(R.id.loginButton).performClick()
    }

    private fun waitForLoggedIn() {
        // A successful log-in finishes the container. Its result code must then be 3.
        waitUntil("log-in") { activity.isFinishing }
        assertEquals(3, shadowOf(activity).resultCode)
    }

    @Test
    fun rightPasswordLogsInWrongOneShowsTheDialog() {
        logIn("player", "wrong")
        waitUntil("wrong-credentials dialog") { dialog("credentials") != null }
        val text = dialog("credentials")!!.requireView().findViewById<TextView>(R.id.dialog_title).text
        // The title must equal the translated key and must not be blank, so a missing translation
        // still fails the test.
        assertEquals(TranslationManager.translate("wrong.credential.dialog.title"), text.toString())
        assertTrue(text.isNotBlank())
        dialog("credentials")!!.requireView().findViewById<View>(R.id.btnOk).performClick()
        // Confirming the dialog keeps the login screen open for another attempt.
        assertFalse(activity.isFinishing)

        // the register link opens the page the configuration names
        shown<LoginFragment>()!!.requireView().findViewById<View>(R.id.registerButton).performClick()
        // The register button leaves the app with an ACTION_VIEW intent. Robolectric records it
        // without starting anything.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        logIn("player", "Vegas2024")
        waitForLoggedIn()
        val client = get(SessionManager::class.java).clientStatusLiveData
        // The balance comes from the client status fetched after the log-in, which may arrive
        // later than the finish.
        waitUntil("balance") { client.value?.balance == 250.0 }
        assertEquals("Lucky Player", client.value?.nickname)
    }

    @Test
    fun aRefusedLogInShowsThePlayersMessage() {
        logIn("excluded", "Vegas2024")
        waitUntil("player-message dialog") { dialog("player_message") != null }
        val message = dialog("player_message")!!.requireView().findViewById<TextView>(R.id.content).text.toString()
        // The expected text is read from the server's own answer for that account, so the test
        // follows the account data.
        assertEquals(Accounts.of(server).check("excluded", "Vegas2024").get("playerMessage").asString, message)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun openedFromAGameTheScreenSaysWhy() {
        // openLogin starts a new activity. Robolectric only records the intent, which is why the
        // test then builds ContainerActivity from that intent itself.
        DeepLinkRouter.openLogin(activity, TickerSource.FROMGAMES)
        val intent = shadowOf(activity).nextStartedActivity
        screen.pause().stop().destroy()
        screen = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup()
        waitUntil("login screen") { shown<LoginFragment>() != null }
        val info = shown<LoginFragment>()!!.requireView().findViewById<TextView>(R.id.loginInfoText)
        assertEquals(View.VISIBLE, info.visibility)
        // The info line is visible and holds the translated games text, because the intent says
        // the log-in came from games.
        assertEquals(TranslationManager.translate("login.infotext.games"), info.text.toString())
    }

    @Test
    fun newTermsAreAcceptedOnTheServer() {
        logIn("newterms", "Vegas2024")
        waitUntil("terms") { dialog("fragment_terms_and_conditions") != null }
        dialog("fragment_terms_and_conditions")!!.requireView().findViewById<View>(R.id.btnAccept).performClick()
        waitForLoggedIn()
        // After acceptance the server holds terms version "3" for the account, compared as a
        // string.
        assertEquals("3", Accounts.of(server).check("newterms", "Vegas2024").get("tcVersion").asString)
    }

    /** On the main screen the system restores the log-in and its terms dialog when the device turns. */
    @Test
    fun termsRecreatedWithTheScreenStillLetTheLogInGoOn() {
        screen.pause().stop().destroy()
        // The login fragment is shown as a child of the main screen here, not in the container.
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        (activity as MainActivity).showChildFragment(LoginFragment.newInstance(false))
        logIn("newterms", "Vegas2024")
        waitUntil("terms") { dialog("fragment_terms_and_conditions") != null }
        // recreate rebuilds the activity with its saved state. The terms dialog must come back,
        // and its accept button must still finish the log-in.
        screen.recreate()
        waitUntil("terms again") { dialog("fragment_terms_and_conditions") != null }
        dialog("fragment_terms_and_conditions")!!.requireView().findViewById<View>(R.id.btnAccept).performClick()
        // On the main screen nothing finishes, so the log-in shows as the client status appearing.
        waitUntil("log-in") { get(SessionManager::class.java).clientStatusLiveData.value != null }
    }

    @Test
    fun forcedPasswordChangeLetsTheLogInGoOn() {
        logIn("changepass", "Vegas2024")
        waitUntil("change-password screen") { shown<ChangePasswordDialog>() != null }
        val form = shown<ChangePasswordDialog>()!!.requireView()
        form.type(R.id.newPassword, "short")
        form.findViewById<View>(R.id.btnChangePassword).performClick()
        // With the current password empty, the form marks the current field and does not submit.
        assertNotNull(form.findViewById<TextInputLayout>(R.id.currentPasswordLayout).error)
        form.type(R.id.currentPassword, "Vegas2024")
        form.findViewById<View>(R.id.btnChangePassword).performClick()
        // Once the current password is filled, a too-short new password is marked on the new field
        // instead.
        assertNotNull(form.findViewById<TextInputLayout>(R.id.newPasswordLayout).error)

        changePassword("Vegas2024", "NewPass2025")
        waitForLoggedIn()
        // check returns non-null only for the right password, so the account now takes the new
        // one.
        assertNotNull(Accounts.of(server).check("changepass", "NewPass2025"))
    }

    @Test
    fun passwordChangeFromTheMenu() {
        // The session is started before MainActivity is built, so the screen opens for a logged-in
        // player.
        runBlocking(Dispatchers.IO) { get(SessionManager::class.java).startSession(LoginBody("player", "Vegas2024"), false, null) }
        screen.pause().stop().destroy()
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity.findViewById<View>(R.id.menuChangePassword).performClick()
        waitUntil("change-password screen") { shown<ChangePasswordDialog>() != null }
        changePassword("Wrong2024", "NewPass2025")
        waitUntil("result closed") { shown<ChangePasswordResultDialog>() == null }
        // A wrong current password still ends in the result dialog, but the server keeps the old
        // password.
        assertNull(Accounts.of(server).check("player", "NewPass2025"))
        changePassword("Vegas2024", "NewPass2025")
        // The server applies the change after the result is shown, so this waits rather than
        // asserting at once.
        waitUntil("new password") { Accounts.of(server).check("player", "NewPass2025") != null }
    }

    @Test
    fun phoneVerificationWithAWrongThenTheRightCode() {
        logIn("unverified", "Vegas2024")
        waitUntil("verification screen") { shown<MobileVerificationFragment>() != null }
        // This local screen hides the test's screen controller within this method.
        val screen = shown<MobileVerificationFragment>()!!.requireView()
        screen.type(R.id.mobileNumber, "0000")
        screen.findViewById<View>(R.id.btnVerify).performClick()
        // A wrong code leaves the log-in unfinished and shows the dialog tagged "error".
        waitUntil("not-verified dialog") { dialog("error") != null }
        dialog("error")!!.requireView().findViewById<View>(R.id.btnOk).performClick()

        screen.type(R.id.mobileNumber, "4321")
        screen.findViewById<View>(R.id.btnVerify).performClick()
        // The right code completes the verification, and the container finishes as with any
        // log-in.
        waitForLoggedIn()
    }
}
