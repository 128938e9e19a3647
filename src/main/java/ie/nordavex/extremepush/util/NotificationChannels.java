/*
 * Picks a channel id for a notification, creates that channel the first time the id is seen, and
 * sets it on the builder. A named channel keeps its name as id; without a name, importance 0
 * selects the default channel and any other value the high-importance one. A named channel plays
 * the app's raw sound of that name unless the stored settings define custom channels.
 */
package ie.nordavex.extremepush.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

/**
 * The notification channels of pushes: a default and a priority one, or one per push sound
 * ("chime", "chimepriority"), created on first use.
 */
public class NotificationChannels {

    /**
     * Callers must check the SDK level first: notification channels exist only from API 26.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static void applyChannel(Context context, NotificationCompat.Builder builder, String channelName, int importance) {
        // "chimepriority" gives id "chimepriority"; no name with importance 0 gives
        // "push_default"; no name with importance 1 gives "push_priority".
        String id = !TextUtils.isEmpty(channelName) ? channelName : importance == 0 ? "push_default" : "push_priority";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The system fixes a channel's sound and importance once it exists, so only the first call
        // for an id decides them; later calls just reuse the channel.
        if (manager.getNotificationChannel(id) == null) {
            NotificationChannel channel = new NotificationChannel(id, TextUtils.isEmpty(channelName) ? "Notifications" : channelName,
                    importance == 0 ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_HIGH);
            if (!TextUtils.isEmpty(channelName) && !AppSettings.hasCustomChannels(context)) {
                // replaceFirst strips a trailing "priority", so "chime" and "chimepriority" both
                // play raw/chime.
                channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
                        + channelName.replaceFirst("priority$", "")), null);
            }
            manager.createNotificationChannel(channel);
        }
        builder.setChannelId(id);
    }
}
