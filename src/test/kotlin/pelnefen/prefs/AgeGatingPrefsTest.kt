package pelnefen.prefs

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AgeGatingPrefsTest {

    @Test
    fun ageGateStaysOnUntilConfirmed() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(AgeGatingPrefs.isAgeGating(context))
        AgeGatingPrefs.setAgeGating(context, false)
        assertFalse(AgeGatingPrefs.isAgeGating(context))
    }
}
