package ie.nordavex.extremepush.message;

import java.util.List;

public interface BatchSender<T> {
    void send(List<T> tags);

    /**
     * SenderFactory picks the mode for each sender, and any mode it does not list falls back to
     * VISIBILITY.
     */
    enum SendMode {
        VISIBILITY, MANUAL, INSTANT
    }
}
