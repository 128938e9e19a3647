package ie.nordavex.extremepush.message;

import java.util.List;

public interface BatchSender<T> {
    void send(List<T> tags);

    /** Puts back items that were taken out to send and did not arrive. */
    default void restore(List<T> items) {
        send(items);
    }

    /**
     * SenderFactory picks the mode for each sender, and any mode it does not list falls back to
     * VISIBILITY.
     */
    enum SendMode {
        VISIBILITY, MANUAL, INSTANT
    }
}
