/*
 * Wraps a server reply's code, its message and its pushes. getMessages hands back the list it was
 * given, not a copy, so a change made through it is seen by every holder.
 */
package ie.nordavex.extremepush.api.model;

import java.util.List;

/**
 * The pushes a server reply carries, with the reply's code and message.
 */
public class PushListResponse {
    public final String code;
    public final String message;
    private final List<PushMessage> messages;

    public PushListResponse(String code, String message, List<PushMessage> messages) {
        this.code = code;
        this.message = message;
        this.messages = messages;
    }

    public List<PushMessage> getMessages() {
        return messages;
    }
}
