/*
 * Receives Firebase Cloud Messaging callbacks. New tokens are forwarded to the push library. Each
 * incoming message is either handed to that library, if it claims the message, or shown as a local
 * notification built from the message's data payload. Tapping that notification opens
 * SplashActivity with the payload's URL as the intent data.
 */
package fortuna.vegas.android.utils.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.presentation.splash.SplashActivity
import ie.nordavex.extremepush.ExtremePush

class NotificationMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is passed to the push library so it can keep sending to this device.
        ExtremePush.onNewToken(this, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Messages the push library recognises are left entirely to it, so they never produce a
        // second notification here.
        if (ExtremePush.isPushMessage(this, remoteMessage)) {
            ExtremePush.handleMessage(this, remoteMessage)
            return
        } else {
            // A missing "url" key parses to an empty Uri; title and text may be null and are
            // passed on as they are.
            val url = Uri.parse(remoteMessage.data["url"] ?: "")
            val title = remoteMessage.data["title"]
            val text = remoteMessage.data["text"]
            showNotification(title, text, url)
        }
    }

    private fun showNotification(title: String?, text: String?, url: Uri) {
        val intent = Intent(applicationContext, SplashActivity::class.java)
        intent.data = url
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing SplashActivity forward instead of stacking a
        // new one on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)

        notificationBuilder.setLargeIcon(
            BitmapFactory.decodeResource(
                applicationContext.resources,
                R.drawable.ic_launcher_round))

        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_round)
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setContentText(text)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setSound(defaultSoundUri)
        notificationBuilder.setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From API 26 on, a notification needs a channel. createNotificationChannel does nothing
        // harmful when the channel already exists, so calling it on every message is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "PushNotification", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID)
        }

        // The fixed id 0 means each new notification replaces the one still showing, rather than
        // adding another.
        notificationManager.notify(0, notificationBuilder.build())
    }
    companion object {
        const val NOTIFICATION_CHANNEL_ID = "NotificationChannelId"
    }
}
