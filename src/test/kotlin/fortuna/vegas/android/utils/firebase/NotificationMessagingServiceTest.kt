/*
 * A Robolectric test that hands NotificationMessagingService a data-only push and expects one
 * notification with the push's title and text. Tapping it must start SplashActivity with the
 * push's url as its data.
 */
package fortuna.vegas.android.utils.firebase

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import fortuna.vegas.android.presentation.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationMessagingServiceTest {

    @Test
    fun aPlainPushShowsItsTextAndOpensTheAppAtItsLink() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val push = RemoteMessage.Builder("sender")
            .setData(mapOf("url" to "ftnvegascp://games", "title" to "New slots", "text" to "Try them today")).build()
        // onMessageReceived is called directly, with no Firebase delivery in between.
        Robolectric.setupService(NotificationMessagingService::class.java).onMessageReceived(push)

        // single() also fails the test if the push posted more than one notification.
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("New slots", shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Try them today", shown.extras.getString(NotificationCompat.EXTRA_TEXT))
        // savedIntent is the intent the PendingIntent was created from.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component?.className)
        assertEquals("ftnvegascp://games", tap.dataString)
    }
}
