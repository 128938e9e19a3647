/*
 * Wraps a PushMessage in ValueHolder and adds no behaviour.
 */
package ie.nordavex.extremepush.model.action;

import ie.nordavex.extremepush.api.model.PushMessage;

public class EventHolder extends ValueHolder<PushMessage> {

    public EventHolder(PushMessage value) {
        super(value);
    }
}
