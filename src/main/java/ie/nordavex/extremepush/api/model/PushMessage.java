/*
 * Carries one push from parsing to display and click handling. It is Serializable, so the whole
 * object rides in notification intent extras and is read back with getSerializableExtra.
 */
package ie.nordavex.extremepush.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One push of the push server. Keys the parser does not know stay in data.
 */
public class PushMessage implements Serializable {
    public String id;
    public String cid;
    public String title;
    public String text;
    public String badge;
    public String url;
    public String inapp;
    public String sound;
    public String deeplink;
    public String icon;
    public String image;
    public String actionText;
    public String actionTitle;
    public String actionCid;
    /**
     * Starts as an empty map, so callers can add to it without a null check.
     */
    public Map<String, String> data = new HashMap<>();
    /**
     * Null until setActions runs.
     */
    public List<PushAction> actions;

    /** Each object of the array is one button: its "id" and "title". */
    public void setActions(JSONArray array) {
        // Each call replaces any earlier list rather than adding to it. Entries that are not JSON
        // objects are skipped, and a missing id or title becomes optString's default rather than
        // null.
        actions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject action = array.optJSONObject(i);
            if (action != null) {
                actions.add(new PushAction(action.optString("id"), action.optString("title")));
            }
        }
    }
}
