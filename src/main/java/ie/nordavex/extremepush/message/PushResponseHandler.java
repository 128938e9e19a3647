/*
 * Handles a successful push-list response by parsing the body into messages and routing each one.
 * Messages that carry in-app content but no text or title are queued on ExtremePush.inAppIntents
 * and broadcast locally. All other messages are tracked as presented, then either shown as a
 * notification or broadcast for immediate processing. The Context is held weakly, so nothing is
 * routed once it has been collected.
 */
package ie.nordavex.extremepush.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.msebera.android.httpclient.Header;

import ie.nordavex.extremepush.ExtremePush;
import ie.nordavex.extremepush.api.model.PushMessage;
import ie.nordavex.extremepush.api.model.PushListResponse;
import ie.nordavex.extremepush.util.AppSettings;
import ie.nordavex.extremepush.util.Logger;
import ie.nordavex.extremepush.util.NotificationHelper;

import java.lang.ref.WeakReference;

final class PushResponseHandler extends SuccessResponseHandler {

    private static final String TAG = "PushResponseHandler";
    /**
     * Weak so that a pending response does not keep the Context alive; it is read only after
     * parsing succeeds.
     */
    private WeakReference<Context> contextRef;

    public PushResponseHandler(Context context, String tag, String errorMessage) {
        super(tag, errorMessage);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Logger.log(TAG, "Received message:" + responseString);

        PushListResponse groupMessage = JsonParser.parsePushes(responseString, contextRef);
        // A null parse result leaves nothing to route, so the method returns without logging an
        // error.
        if (groupMessage == null) {
            return;
        }
        Context context = contextRef.get();
        // If the Context was collected, every message is dropped, including the presentation
        // tracking below.
        if (context == null) {
            return;
        }
        for (PushMessage message : groupMessage.getMessages()) {
            // In-app only messages (no alert and no title) are handed to the in-app receiver
            if (message.inapp != null && TextUtils.isEmpty(message.text) && TextUtils.isEmpty(message.title)) {
                Intent intent = new Intent("ie.nordavex.extremepush.action_message").putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message).putExtra("inapp_message_broadcast", true);
                // The intent is kept in the shared list as well as broadcast.
                ExtremePush.inAppIntents.add(intent);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                Logger.log(TAG, "Local broadcast sent: in-app intent with action_message");
            } else {
                ExtremePush.instance.trackMessageAction("push",message,"present",null);

                // For example, with the app in the foreground and foreground notifications off, a
                // message is broadcast only if immediate processing is on. With both settings off
                // it is tracked but neither shown nor broadcast.
                if (!AppSettings.isAppInForeground(context) || AppSettings.shouldShowForegroundNotifications(context)) {
                    NotificationHelper.showNotification(contextRef.get().getApplicationContext(), message, null);
                    Logger.log(TAG, "Local broadcast not sent. Notification generated");
                } else if (AppSettings.isAppInForeground(context) && AppSettings.isImmediateProcessingEnabled(context)) {
                    // The immediate-processing extra marks this broadcast apart from the in-app
                    // broadcast above, which uses the same action.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ie.nordavex.extremepush.action_message").putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message).putExtra("ie.nordavex.extremepush.extras_immediate_processing", true));
                    Logger.log(TAG, "Local broadcast sent: notification intent with action_message");
                }
            }
        }
    }
}
