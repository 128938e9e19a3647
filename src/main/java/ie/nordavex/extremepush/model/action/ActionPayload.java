/*
 * Plain data for one action: its label, an optional code, whether it came from the inbox, and the
 * message event, which is set after construction.
 */
package ie.nordavex.extremepush.model.action;

import ie.nordavex.extremepush.api.model.PushMessage;

public class ActionPayload {
    public String label;
    public Integer code;
    public boolean inbox;
    public PushMessage event;

    public ActionPayload(String label, Integer code, boolean inbox) {
        this.label = label;
        this.code = code;
        this.inbox = inbox;
    }
}
