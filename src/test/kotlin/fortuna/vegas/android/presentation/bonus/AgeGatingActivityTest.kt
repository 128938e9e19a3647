/*
 * Checks through Robolectric that the age gate refuses a birth date seventeen years back and lets
 * one exactly eighteen years back through to MainActivity, with the launch link carried along.
 * Each test starts and resets StandInServer and waits until TranslationManager has fetched its
 * texts, because the refusal toast is compared with its translated wording. stopApp ends the app
 * after each test.
 */
package fortuna.vegas.android.presentation.bonus

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import fortuna.vegas.android.stopApp
import fortuna.vegas.android.utils.translations.TranslationManager
import fortuna.vegas.android.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pelnefen.library.android.sdk.R
import pelnefen.prefs.AgeGatingPrefs
import standin.StandInServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AgeGatingActivityTest {

    @Before
    fun server() {
        StandInServer.start().reset()
    }

    @After
    fun stop() = stopApp()

    /**
     * Types today's date less yearsAgo years into the three fields, then taps confirm. The month
     * is written as Calendar.MONTH + 1 because Calendar counts months from 0. For example, with
     * yearsAgo 18 and a month index of 2, it types the day, 3, and the year eighteen below the
     * current one, so the eighteenth birthday falls today.
     */
    private fun confirmBirthDate(activity: AgeGatingActivity, yearsAgo: Int) {
        val date = Calendar.getInstance().apply { add(Calendar.YEAR, -yearsAgo) }
        activity.findViewById<EditText>(R.id.daysEditText).setText(date.get(Calendar.DAY_OF_MONTH).toString())
        activity.findViewById<EditText>(R.id.monthEditText).setText((date.get(Calendar.MONTH) + 1).toString())
        activity.findViewById<EditText>(R.id.yearEditText).setText(date.get(Calendar.YEAR).toString())
        activity.findViewById<android.view.View>(R.id.confirmButton).performClick()
    }

    @Test
    fun refusesAnUnderAgeDateAndLetsAnAdultThroughOnceAndForGood() {
        val link = Uri.parse("ftnvegascp://games")
        val intent = Intent(Intent.ACTION_VIEW, link)

        waitUntil("texts fetched") { TranslationManager.initializedState.value == true }
        val refused = Robolectric.buildActivity(AgeGatingActivity::class.java, intent).setup().get()
        confirmBirthDate(refused, 17)
        assertEquals("Accesul este permis doar persoanelor de peste 18 ani.", ShadowToast.getTextOfLatestToast())
        // A refused date must neither start another screen nor clear the gate flag.
        assertNull(shadowOf(refused).nextStartedActivity)
        assertTrue(AgeGatingPrefs.isAgeGating(refused))

        // A second activity built on the same intent shows that an adult date clears the flag that
        // the refusal left set.
        val adult = Robolectric.buildActivity(AgeGatingActivity::class.java, intent).setup().get()
        confirmBirthDate(adult, 18)
        val next = shadowOf(adult).nextStartedActivity
        assertEquals("fortuna.vegas.android.presentation.main.MainActivity", next.component?.className)
        assertEquals(link, next.data)
        assertTrue(adult.isFinishing)
        assertFalse(AgeGatingPrefs.isAgeGating(adult))
    }

    @Test
    fun theGateOutlivesARotationAndStillLetsAnAdultThrough() {
        waitUntil("texts fetched") { TranslationManager.initializedState.value == true }
        // recreate() rebuilds the activity the way a rotation does, so the confirm button must
        // still work on the new instance.
        val rotated = Robolectric.buildActivity(AgeGatingActivity::class.java).setup().recreate().get()
        confirmBirthDate(rotated, 18)
        assertEquals("fortuna.vegas.android.presentation.main.MainActivity", shadowOf(rotated).nextStartedActivity.component?.className)
    }
}
