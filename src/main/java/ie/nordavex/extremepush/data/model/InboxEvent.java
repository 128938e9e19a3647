/*
 * Carries the inbox HTML, or null, to the listeners on the Bus.
 */
package ie.nordavex.extremepush.data.model;

/**
 * Posted on the Bus with the inbox's HTML, or with null when there is no inbox to show.
 */
public class InboxEvent {
    public final String html;

    public InboxEvent(String html) {
        this.html = html;
    }
}
