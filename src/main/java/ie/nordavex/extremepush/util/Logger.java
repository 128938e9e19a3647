/*
 * Writes to Android's log at debug, info or error level, prefixing every tag with "XP/" so the
 * package's lines can be filtered together.
 */
package ie.nordavex.extremepush.util;

import android.util.Log;

/**
 * The push package's log, under "XP/" + the caller's tag.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d("XP/" + tag, message);
    }

    public static void info(String tag, String message) {
        Log.i("XP/" + tag, message);
    }

    public static void error(String tag, String message) {
        // String.valueOf writes a null message as the text "null".
        Log.e("XP/" + tag, String.valueOf(message));
    }

    public static void errorWithCause(String tag, String message, Throwable cause) {
        Log.e("XP/" + tag, message, cause);
    }

    public static void logException(String tag, Throwable throwable) {
        // The throwable's own toString becomes the message, followed by its stack trace.
        Log.e("XP/" + tag, String.valueOf(throwable), throwable);
    }
}
