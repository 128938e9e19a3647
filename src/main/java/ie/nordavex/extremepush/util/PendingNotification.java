/*
 * Holds a built notification with its message and intent until its images are loaded, then adds
 * them and posts it again through NotificationHelper. handleImages fetches the large icon, the big
 * picture and the wear background one after another, so the wait is the sum of the three
 * downloads; an image that is absent or fails is simply left out.
 */
package ie.nordavex.extremepush.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ie.nordavex.extremepush.api.model.PushMessage;

/**
 * A notification waiting for its images (icon, picture, wear background), which handleImages
 * downloads before posting it again.
 */
public class PendingNotification {
    /**
     * handleImages reads these; intent and overridePrefetched pass unchanged to postNotification.
     */
    final NotificationCompat.Builder builder;
    final PushMessage message;
    final Intent intent;
    final boolean overridePrefetched;

    public PendingNotification(NotificationCompat.Builder builder, PushMessage message, Intent intent, boolean overridePrefetched) {
        this.builder = builder;
        this.message = message;
        this.intent = intent;
        this.overridePrefetched = overridePrefetched;
    }

    /** Runs on a worker thread: it downloads. */
    public static void handleImages(PendingNotification pn, Context context) {
        Bitmap icon = download(pn.message.icon);
        if (icon != null) {
            pn.builder.setLargeIcon(icon);
        }
        Bitmap picture = download(pn.message.image);
        if (picture != null) {
            // The expanded picture carries the message's text as its summary line.
            pn.builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(pn.message.text));
        }
        Bitmap background = download(pn.message.data.get("wearBackground"));
        if (background != null) {
            pn.builder.extend(new NotificationCompat.WearableExtender().setBackground(background));
        }
        // Posts even when no image loaded, so the notification still appears with what the builder
        // already held.
        NotificationHelper.postNotification(pn.builder, pn.message, context, pn.intent, pn.overridePrefetched);
    }

    private static Bitmap download(String url) {
        // A null or empty address means no image of that kind, and no network call.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // try-with-resources closes the stream before the finally disconnects the connection.
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, which handleImages treats
                // like a missing image.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.error("PendingNotification", "Image not loaded: " + url);
            return null;
        }
    }
}
