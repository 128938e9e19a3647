/*
 * Static helpers that turn the server's JSON response bodies and push payloads into values and
 * model objects. Each one catches its own parse errors and returns a fallback (empty string, empty
 * list, null, false or a sentinel code) instead of throwing. Some also save fields they find into
 * AppSettings: parseHtmlContent keeps max_age and base_url, and parseLocations keeps country_uuid.
 * parseMessage builds a PushMessage key by key, uses splitJsonObjects for its actions and can pass
 * location payloads on to a LocationsResponseHandler; parsePushes runs parseMessage over each
 * entry of a list response.
 */
package ie.nordavex.extremepush.message;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ie.nordavex.extremepush.api.model.PushListResponse;
import ie.nordavex.extremepush.api.model.PushMessage;
import ie.nordavex.extremepush.data.model.LocationData;
import ie.nordavex.extremepush.util.AppSettings;
import ie.nordavex.extremepush.util.Logger;

public class JsonParser {

    private static final String TAG = "JsonParser";

    /**
     * @param json json array string
     * @return json array list
     */
    public static JSONArray splitJsonObjects(String json) {
        // Cuts each top-level object out of the text by counting braces and parses it on its own,
        // so the input does not have to parse as an array. Example: [{"a":1},{"b":{"c":2}}] gives
        // two objects; in the second, the opens reach 2 at the inner brace and the closes reach 2
        // at the outer one, which ends the object.
        JSONArray jsonArray = new JSONArray();

        // depth counts every '{' since the last object ended and closeDepth every '}', not the
        // nesting level; an object is complete when the two counts are equal.
        int depth = 0;
        int closeDepth = 0;
        int startOfObjectPosition = 0;
        for (int i = 0; i < json.length(); i++) {
            if (json.substring(i, i + 1).equalsIgnoreCase("{")) {
                if (depth == 0) {
                    startOfObjectPosition = i;
                }
                depth++;
            }
            // A '}' is counted only when another character follows it, as the closing ']' does in
            // an array string.
            if ((i + 1) < json.length() && json.substring(i, i + 1).equals("}")) {
                closeDepth++;
                if (closeDepth == depth) {
                    try {
                        jsonArray.put(new JSONObject(json.substring(startOfObjectPosition, i + 1)));
                    } catch (JSONException e) {
                        // A piece that does not parse is printed and left out, and the scan goes
                        // on.
                        e.printStackTrace();
                    }
                    // Both counts go back to zero, so the next '{' is taken as the start of a new
                    // object.
                    startOfObjectPosition = i;
                    depth = 0;
                    closeDepth = 0;
                }
            }
        }
        return jsonArray;
    }

    /**
     * Returns "code" as an int. It gives -1 when the field is absent or cannot be read as a
     * number, and -14 when the body is null or not a JSON object; RetryResponseHandler resends an
     * event on -14.
     */
    public static int getCode(String json) {
        try {
            return new JSONObject(json).optInt("code", -1);
        } catch (JSONException | NullPointerException exception) {
            Logger.log(TAG, exception.toString());
            return -14;
        }
    }

    /**
     * Gives "" both for a missing "key" and for a body that does not parse, so callers cannot tell
     * the two apart.
     */
    public static String getKey(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optString("key", "");
        } catch (JSONException | NullPointerException exception) {
            Logger.logException(TAG, exception);
            return "";
        }
    }

    /**
     * optString without a fallback gives "" for a missing "domain"; null comes back only when the
     * body is null or does not parse.
     */
    public static String getDomain(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optString("domain");
        } catch (JSONException | NullPointerException exception) {
            Logger.logException(TAG, exception);
        }
        return null;
    }

    /**
     * Returns null when the body or the "ibeacon_uuids" array is missing or malformed. Otherwise
     * the ids are upper-cased and ordered by the default Collator, so an id sent twice, in any
     * letter case, is kept once.
     */
    public static TreeSet<String> getIbeaconUuids(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray uuidsArray = jsonObject.getJSONArray("ibeacon_uuids");
            int count = uuidsArray.length();
            TreeSet<String> uuids = new TreeSet<>(Collator.getInstance());
            for (int i = 0; i < count; i++) {
                uuids.add(uuidsArray.getString(i).toUpperCase());
            }
            return uuids;
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            return null;
        }
    }

    public static String getBadge(String json) {
        String badge = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            badge = jsonObject.optString("badge", "");
        } catch (JSONException | NullPointerException exception) {
            Logger.logException(TAG, exception);
        }
        return badge;
    }

    /**
     * Saves max_age only when it is above zero and base_url only when it is non-empty, so a
     * response without them keeps the saved values. Returns "html", or "" when it is absent or the
     * body does not parse; in that case nothing is saved.
     */
    public static String parseHtmlContent(String json, Context context) {
        String htmlInBox = "";
        try {
            JSONObject jsonObject = new JSONObject(json);

            long maxAge = jsonObject.optLong("max_age", -1);
            if (maxAge > 0) {
                AppSettings.setMaxAge(maxAge, context);
            }

            String baseUrl = jsonObject.optString("base_url", null);
            if (!TextUtils.isEmpty(baseUrl)) {
                AppSettings.setBaseUrl(baseUrl, context);
            }

            htmlInBox = jsonObject.optString("html", "");
        } catch (JSONException | NullPointerException exception) {
            Logger.logException(TAG, exception);
        }
        return htmlInBox;
    }

    /**
     * Never returns null: a missing "locations" array gives an empty list. An entry without a
     * numeric latitude, longitude or radius ends the loop, which keeps the entries already added
     * and skips the country_uuid step.
     */
    public static ArrayList<LocationData> parseLocations(String json, Context context) {
        ArrayList<LocationData> loccationsList = new ArrayList<>();
        try {
            json = json.trim();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray locationsArray = jsonObject.getJSONArray("locations");
            int count = locationsArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jLocation = locationsArray.getJSONObject(i);
                LocationData location = new LocationData();
                location.id = jLocation.optString("id", "");
                location.latitude = jLocation.getDouble("latitude");
                location.longitude = jLocation.getDouble("longitude");
                location.radius = (float) jLocation.getDouble("radius");
                jLocation.optString("title");
                loccationsList.add(location);
            }
            // An empty or absent country_uuid leaves the saved value unchanged.
            String countryUUID = jsonObject.optString("country_uuid", "");
            if (!countryUUID.isEmpty()) {
                AppSettings.setCountryUuid(countryUUID, context);
            }
        } catch (JSONException | NullPointerException exception) {
            Logger.log(TAG, exception.toString());
        }
        return loccationsList;
    }

    /**
     * Returns null when the JSON does not parse, when reading a known field fails, or when the
     * payload has no "xpush" key and messageIsManual is false. List responses pass true, so their
     * entries need no marker.
     */
    public static PushMessage parseMessage(String json, WeakReference<Context> context, boolean messageIsManual) {
        PushMessage message = new PushMessage();
        Logger.log(TAG, "Catch message: " + json);

        Map<String, String> custom = new HashMap<>();
        try {
            JSONObject jsonObj = new JSONObject(json);

            // A payload with "xpush" plus locations or ibeacon_uuids is also handed whole to a
            // LocationsResponseHandler as a 200 response, before any message fields are read.
            if (jsonObj.has("xpush") && (jsonObj.has("locations") || jsonObj.has("ibeacon_uuids")))
                new LocationsResponseHandler(context.get()).onSuccess(200, null, json);

            Iterator keys = jsonObj.keys();
            boolean xpushMessageIsCurrent = false;
            // Keys with no case of their own go into the custom data map as strings.
            while (keys.hasNext()) {
                String key = (String) keys.next();
                switch (key) {
                    case "xpush":
                        xpushMessageIsCurrent = true;
                        break;
                    case "id":
                        message.id = jsonObj.getString("id");
                        break;
                    case "title":
                        message.title = jsonObj.getString("title");
                        break;
                    case "alert":
                        message.text = jsonObj.getString("alert");
                        break;
                    case "badge":
                        message.badge = jsonObj.getString("badge");
                        break;
                    case "actions":
                        // getString returns the array as text, and splitJsonObjects parses that
                        // text back into separate action objects.
                        JSONArray actionsArray = splitJsonObjects(jsonObj.getString("actions"));
                        message.setActions(actionsArray);
                        break;
                    case "um":
                        // When um is "inapp", "u" becomes the in-app address with each "_id_"
                        // replaced by the stored device id; any other um value makes "u" the url.
                        // The "u" case below does nothing, so "u" is used only through "um".
                        if (jsonObj.get("um").equals("inapp")) {
                            if (jsonObj.has("u"))
                                message.inapp = jsonObj.getString("u").replaceAll("_id_", AppSettings.getDeviceId(context.get()));
                            break;
                        } else if (jsonObj.has("u"))
                            message.url = jsonObj.getString("u");
                        break;
                    case "u":
                        break;
                    case "sound":
                        message.sound = jsonObj.getString("sound");
                        break;
                    case "url":
                        message.url = jsonObj.getString("url");
                        break;
                    case "inapp":
                        message.inapp = jsonObj.getString("inapp").replaceAll("_id_", AppSettings.getDeviceId(context.get()));
                        break;
                    case "deeplink":
                        message.deeplink = jsonObj.getString("deeplink");
                        break;
                    case "icon":
                        message.icon = jsonObj.getString("icon");
                        break;
                    case "picture":
                        message.image = jsonObj.getString("picture");
                        break;
                    case "cid":
                        message.cid = jsonObj.getString("cid");
                        break;
                    default:
                        custom.put(key, jsonObj.getString(key));
                        break;
                }
            }

            // The map is attached even when empty, so a returned message always has non-null data.
            message.data = custom;

            if (!xpushMessageIsCurrent && !messageIsManual)
                return null;

        } catch (JSONException | NullPointerException exception) {
            Logger.log(TAG, exception.toString());
            return null;
        }

        return message;
    }

    /**
     * @param json Http response
     * @return xpush_id
     */
    public static String getPushId(String json) {
        // Returns "id" only when "code" is 200; any other code, a missing code or id, or an
        // unparseable body gives null.
        String xpush_id = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.getInt("code") == 200) {
                xpush_id = jsonObj.getString("id");
            }
        } catch (JSONException | NullPointerException e) {
            Logger.log(TAG, e.toString());
        }
        return xpush_id;
    }

    /**
     * "code" and "message" are required, and a missing "pushes" array gives an empty list. Entries
     * are parsed as manual, so they need no "xpush" key, and an entry that fails to parse is left
     * out.
     */
    public static PushListResponse parsePushes(String json, WeakReference<Context> context) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            Logger.log(TAG, jsonObj.toString());

            // getString also accepts a numeric code, so 200 comes back as the text "200".
            String code = jsonObj.getString("code"); //It's an error if there is no "code" field
            String message = jsonObj.getString("message");
            List<PushMessage> pushes = new ArrayList<>();
            JSONArray messageArray = jsonObj.optJSONArray("pushes");
            if (messageArray != null) {
                int countMsgs = messageArray.length();
                for (int i = 0; i < countMsgs; i++) {
                    // An entry that is not a JSON object throws here and makes the whole call
                    // return null. An entry that parseMessage rejects is only skipped.
                    JSONObject jMessage = messageArray.getJSONObject(i);
                    PushMessage push = parseMessage(jMessage.toString(), context, true);
                    if (push != null) pushes.add(push);
                }
            }
            return new PushListResponse(code, message, pushes);

        } catch (JSONException | NullPointerException exception) {
            Logger.log(TAG, exception.toString());
        }

        return null;
    }

    /**
     * Only a "success" value that reads as true gives true; a missing field, an unparseable body
     * or null input gives false.
     */
    public static boolean isSuccess(String json) {
        try {
            Logger.log(TAG, "ParseSuccess Response "+json);
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optBoolean("success", false);
        } catch (JSONException | NullPointerException exception) {
            Logger.log(TAG, exception.toString());
        }

        return false;
    }
}
