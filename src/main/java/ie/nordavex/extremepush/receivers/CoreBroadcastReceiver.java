/*
 * Handles two kinds of broadcast in one receiver. A local in-app broadcast is handled only while
 * it is still in ExtremePush.inAppIntents, and its push's inapp page goes to
 * ExtremePush.instance.handleDeeplink. A NOTIFICATION_CLEARED broadcast that carries a push drops
 * its carousel images and queues a dismiss action. Anything else is ignored.
 */
package ie.nordavex.extremepush.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ie.nordavex.extremepush.ExtremePush;
import ie.nordavex.extremepush.api.model.PushMessage;
import ie.nordavex.extremepush.message.ConnectionManager;
import ie.nordavex.extremepush.util.NotificationHelper;

/**
 * Told when the user clears a push notification: drops its carousel images and reports the dismiss
 * to the push server. Registered locally while an activity is resumed (ActivityLifecycleTracker),
 * it also shows an in-app message: its page goes to the app's deep link listener, once.
 */
public class CoreBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // remove returns true only while the intent is still pending. So a live broadcast and the
        // replay in ActivityLifecycleTracker.onActivityResumed never both handle it.
        if (intent.getBooleanExtra("inapp_message_broadcast", false) && ExtremePush.inAppIntents.remove(intent)) {
            ExtremePush.instance.handleDeeplink(((PushMessage) intent.getSerializableExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message")).inapp);
            return;
        }
        if (!"ie.nordavex.extremepush.NOTIFICATION_CLEARED".equals(intent.getAction())) {
            return;
        }
        PushMessage message = (PushMessage) intent.getSerializableExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message");
        if (message != null) {
            NotificationHelper.removeCarousel(context, message);
            // Code 0 marks a dismiss, where NotificationOnClickHandlerService reports a tap with
            // 1.
            ConnectionManager.getInstance().queueAction(context, message.id, 0);
        }
    }
}
