/*
 * Keeps pending sync values in their own private preferences file. load copies them into a fresh
 * map to send, and removeSent afterwards deletes only the entries that still hold the value sent,
 * so a value changed during the upload stays for the next sync. Writes use commit, so they are on
 * disk when the call returns.
 */
package ie.nordavex.extremepush.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The key/values waiting to be synced with the push server; a value leaves once the server took it.
 */
public class SyncStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ie.nordavex.extremepush.sync", Context.MODE_PRIVATE);
    }

    public static Map<String, String> load(Context context) {
        Map<String, String> values = new HashMap<>();
        // String.valueOf turns any non-string entry into its text; an empty file gives an empty
        // map.
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return values;
    }

    public static void put(Context context, String key, String value) {
        // commit writes synchronously and blocks the calling thread until the file is written.
        prefs(context).edit().putString(key, value).commit();
    }

    /** Removes the values sent, unless one changed since. */
    public static synchronized void removeSent(Context context, Map<String, String> sent) {
        SharedPreferences.Editor editor = prefs(context).edit();
        Map<String, String> current = load(context);
        for (Map.Entry<String, String> entry : sent.entrySet()) {
            // Sent {"a"="1"} while put set "a" to "2" meanwhile: "2" differs from "1", so "a"
            // stays. A key removed meanwhile gives null and is left alone.
            if (entry.getValue().equals(current.get(entry.getKey()))) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }
}
