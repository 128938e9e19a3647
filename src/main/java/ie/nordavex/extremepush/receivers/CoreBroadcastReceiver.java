package ie.nordavex.extremepush.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ie.nordavex.extremepush.api.model.PushMessage;
import ie.nordavex.extremepush.message.ConnectionManager;
import ie.nordavex.extremepush.util.NotificationHelper;

/**
 * Told when the user clears a push notification: drops its carousel images and reports the dismiss
 * to the push server.
 */
public class CoreBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"ie.nordavex.extremepush.NOTIFICATION_CLEARED".equals(intent.getAction())) {
            return;
        }
        PushMessage message = (PushMessage) intent.getSerializableExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message");
        if (message != null) {
            NotificationHelper.removeCarousel(context, message);
            ConnectionManager.getInstance().queueAction(context, message.id, 0);
        }
    }
}
