/*
 * Handles taps on a push notification in a short-lived started service. A carousel arrow tap moves
 * the push's position in NotificationHelper's shared index map, refreshes its deep link and
 * rebuilds the notification in place, with no report to the server. Any other tap queues a click
 * action through ConnectionManager, cancels the notification and drops its carousel images. It
 * then opens the push's url if it has one, else its deep link, else the app's launch activity.
 */
package ie.nordavex.extremepush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

import ie.nordavex.extremepush.api.model.PushMessage;
import ie.nordavex.extremepush.message.ConnectionManager;
import ie.nordavex.extremepush.util.NotificationHelper;

/**
 * Started by a tap on a push notification, one of its buttons or a carousel arrow. A tap is reported
 * to the push server as a click, then opens the push's url, its deep link, or else the app.
 */
public class NotificationOnClickHandlerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no push, so only the stop below runs.
        if (intent != null) {
            handle(intent);
        }
        // stopSelf with this startId stops the service only if no later start has arrived, so
        // overlapping taps are each handled.
        stopSelf(startId);
        // If the process is killed, the service is not restarted to replay the tap.
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        PushMessage message = (PushMessage) intent.getSerializableExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message");
        if (message == null) {
            return;
        }
        String button = intent.getStringExtra("carouselButton");
        if (button != null) {
            Integer index = NotificationHelper.carouselIndexes.get(message.id);
            // An absent index counts as 0, and each arrow moves it by one: from 2, leftButton
            // gives 1 and any other button value gives 3. No bounds are applied here.
            NotificationHelper.carouselIndexes.put(message.id, (index == null ? 0 : index) + ("leftButton".equals(button) ? -1 : 1));
            NotificationHelper.applyCarouselDeeplink(message);
            // The notification is rebuilt rather than cancelled, and the method returns before the
            // click report, so arrow taps are never counted as clicks.
            NotificationHelper.buildNotification(this, message, null, true);
            return;
        }
        // A tap is reported with 1, where CoreBroadcastReceiver reports a dismissed notification
        // with 0.
        ConnectionManager.getInstance().queueActionWithTag(this, message.id,
                intent.getStringExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_clicked"), 1);
        // The notification id is the push id read as an int, and Integer.parseInt throws on a
        // non-numeric id.
        NotificationManagerCompat.from(this).cancel(Integer.parseInt(message.id));
        NotificationHelper.removeCarousel(this, message);
        if (message.url != null) {
            NotificationHelper.openUrl(this, message.url);
        } else if (message.deeplink != null) {
            NotificationHelper.openDeeplink(this, message.deeplink);
        } else {
            // getLaunchIntentForPackage gives null when the app has no launcher activity, and then
            // nothing opens.
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                // NEW_TASK is needed because the activity is started from a Service context.
                startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
