/*
 * Holds one notification button's id and title, set once in the constructor. It is Serializable so
 * it can travel inside a PushMessage in intent extras.
 */
package ie.nordavex.extremepush.api.model;

import java.io.Serializable;

/**
 * A button of a notification.
 */
public class PushAction implements Serializable {
    public final String id;
    public final String title;

    public PushAction(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
