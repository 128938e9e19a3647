package ie.nordavex.extremepush;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ie.nordavex.extremepush.api.model.PushMessage;
import ie.nordavex.extremepush.data.model.LocationData;
import ie.nordavex.extremepush.message.BatchSender;
import ie.nordavex.extremepush.message.ConnectionManager;
import ie.nordavex.extremepush.message.JsonParser;
import ie.nordavex.extremepush.util.ActivityLifecycleTracker;
import ie.nordavex.extremepush.util.AppSettings;
import ie.nordavex.extremepush.util.Bus;
import ie.nordavex.extremepush.util.NotificationHelper;
import ie.nordavex.extremepush.util.SyncStore;

/**
 * Entry to the push package: the app builds it once in Application.onCreate, which registers the
 * device with the push server. instance is null until then.
 */
public class ExtremePush {

    public static ExtremePush instance;
    public static WeakReference<Context> contextRef;
    /** In-app messages broadcast so far, for a receiver that registers late. */
    public static List<Intent> inAppIntents = Collections.synchronizedList(new ArrayList<Intent>());

    private final Context context;
    private final DeeplinkListener deeplinkListener;

    private ExtremePush(Context context, DeeplinkListener deeplinkListener) {
        this.context = context;
        this.deeplinkListener = deeplinkListener;
    }

    public static class Builder {
        private static final int STORE_SIZE = 100;

        private final String appKey;
        private final String senderId;
        private DeeplinkListener deeplinkListener;

        public Builder(String appKey, String senderId) {
            this.appKey = appKey;
            this.senderId = senderId;
        }

        public Builder setDeeplinkListener(DeeplinkListener listener) {
            this.deeplinkListener = listener;
            return this;
        }

        public ExtremePush create(Application application) {
            AppSettings.setAppKey(application, appKey);
            AppSettings.setSenderId(application, senderId);
            instance = new ExtremePush(application, deeplinkListener);
            contextRef = new WeakReference<Context>(application);
            application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
            ConnectionManager.getInstance().initialize(application, BatchSender.SendMode.VISIBILITY,
                    BatchSender.SendMode.VISIBILITY, Collections.emptySet(), STORE_SIZE, STORE_SIZE);
            return instance;
        }
    }

    /** Stores a value for the next sync with the push server. */
    public void setValue(String key, String value) {
        SyncStore.put(context, key, value);
    }

    /** Tells the push server who uses this device. */
    public void setUser(String userId) {
        setValue("user_id", userId);
        ConnectionManager.getInstance().queueSync(context);
    }

    public void hitTag(String tag) {
        ConnectionManager.getInstance().hitTag(tag);
    }

    public void hitEvent(String category, String value, String action) {
        ConnectionManager.getInstance().queueEvent(category, value, action);
    }

    /** Records what happened to a message (present, click, dismiss) as an impression. */
    public void trackMessageAction(String type, PushMessage event, String eventType, String label) {
        Map<String, String> impression = new HashMap<>();
        impression.put("type", type);
        impression.put("id", event.id);
        impression.put("cid", event.cid);
        impression.put("event", eventType);
        impression.put("label", label);
        impression.put("timestamp", String.valueOf(System.currentTimeMillis()));
        ConnectionManager.getInstance().hitImpression(impression);
    }

    public void handleDeeplink(String link) {
        if (deeplinkListener != null) {
            deeplinkListener.deeplinkReceived(link, contextRef);
        }
    }

    /** The geofences changed: listeners on the Bus get the server's new list. */
    public static void notifyLocations(ArrayList<LocationData> locations) {
        Bus.get().post(locations);
    }

    /** A new Firebase token: stored, and sent to the push server with the next sync. */
    public static void onNewToken(Context context, String token) {
        if (instance != null) {
            instance.setValue("deviceToken", token);
        }
        AppSettings.setRegistrationId(token, context);
        ConnectionManager.getInstance().queueSync(context);
    }

    /** True for a push sent by the push server (its data carries "xpush"). */
    public static boolean isPushMessage(Context context, RemoteMessage remoteMessage) {
        return remoteMessage.getData().containsKey("xpush");
    }

    /** Shows a push of the push server, or hands an in-app message to the in-app receiver. */
    public static void handleMessage(Context context, RemoteMessage remoteMessage) {
        PushMessage message = JsonParser.parseMessage(new JSONObject(remoteMessage.getData()).toString(),
                new WeakReference<>(context), false);
        if (message == null) {
            return;
        }
        if (message.inapp != null && TextUtils.isEmpty(message.text) && TextUtils.isEmpty(message.title)) {
            Intent intent = new Intent("ie.nordavex.extremepush.action_message").putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message).putExtra("inapp_message_broadcast", true);
            inAppIntents.add(intent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return;
        }
        if (instance != null) {
            instance.trackMessageAction("push", message, "present", null);
        }
        NotificationHelper.prepareCarousel(message, null, context);
    }
}
