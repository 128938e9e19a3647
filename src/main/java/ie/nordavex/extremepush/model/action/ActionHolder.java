/*
 * Builds an action payload for a user's response to a message. It copies the message fields into a
 * new PushMessage, parses the optional JSON action string into it, then reports the action to
 * ExtremePush.instance as a click or dismiss, all inside the constructor.
 */
package ie.nordavex.extremepush.model.action;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import ie.nordavex.extremepush.ExtremePush;
import ie.nordavex.extremepush.api.model.PushMessage;

public class ActionHolder extends ValueHolder<ActionPayload> {

    public ActionHolder(String messageId, String cid, String title, String text, String label, Integer code, boolean inbox, String action) {
        super(new ActionPayload(label, code, inbox));
        value.event = new PushMessage();
        value.event.id = messageId;
        value.event.cid = cid;
        value.event.title = title;
        value.event.text = text;

        // Keys text, title and cid fill the matching action fields, and every other key is copied
        // into event.data. Malformed JSON stops parsing, and any keys already read are kept.
        if (action != null) {
            try {
                JSONObject params = new JSONObject(action);
                Iterator<String> it = params.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key.equals("text")) {
                        value.event.actionText = params.getString("text");
                    } else if (key.equals("title")) {
                        value.event.actionTitle = params.getString("title");
                    } else if (key.equals("cid")) {
                        value.event.actionCid = params.getString("cid");
                    } else {
                        value.event.data.put(key, params.getString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The inbox flag decides whether the action is reported as inbox or inapp.
        String type = inbox ? "inbox" : "inapp";
        String eventType;
        // Only a code of exactly 0 means dismiss; a null code or any other value counts as a
        // click.
        if (code != null && code == 0) {
            eventType = "dismiss";
        } else {
            eventType = "click";
        }
        // Requires ExtremePush.instance to be set, since the report is sent as soon as the holder
        // is constructed.
        ExtremePush.instance.trackMessageAction(type, value.event, eventType, label);
    }
}
