/*
 * Posts JSON requests to the push server. Each endpoint method hands its path and name-value pairs
 * to post. post has RequestBuilder add the common fields, then sends the request through one
 * shared AsyncHttpClient to the stored domain or the build's default URL. Answers arrive
 * asynchronously through the handler given. A request that cannot be built is logged and never
 * sent, so its handler is never called. The location hit and exit calls throw those errors to the
 * caller instead.
 */
package ie.nordavex.extremepush.message;

import android.content.Context;
import android.location.Location;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fortuna.vegas.android.BuildConfig;
import ie.nordavex.extremepush.beacons.Beacon;
import ie.nordavex.extremepush.util.AppSettings;
import ie.nordavex.extremepush.util.Logger;

/**
 * The push server's HTTP API: each call posts one JSON request (see RequestBuilder) and answers
 * through the handler given.
 */
public class ApiClient {

    /**
     * One client is shared by every request.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Empty until setTags runs, so an earlier registration sends an empty tag array.
     */
    private static Set tags = Collections.emptySet();

    /** The tags the device registers with. */
    public static void setTags(Set tags) {
        // Stored as given, not copied, and read when registerOnServer builds its body.
        ApiClient.tags = tags;
    }

    /** The server's base address: the domain it moved this device to, else the usual one. */
    private static String baseUrl(Context context) {
        // A domain saved for this device wins, and an empty stored value falls back to
        // BuildConfig.PUSH_URL.
        String domain = AppSettings.getStoredDomain(context);
        return domain.isEmpty() ? BuildConfig.PUSH_URL : domain;
    }

    public static void send(Context context, RequestBuilder.Request request, ResponseHandlerInterface handler) {
        // The path is appended directly, with no separator added between it and the base URL.
        client.post(context, baseUrl(context) + request.path, request.entity, "application/json", handler);
    }

    /**
     * keyValues follow RequestBuilder.build's name, value order.
     */
    private static void post(Context context, String path, ResponseHandlerInterface handler, Object... keyValues) {
        try {
            send(context, RequestBuilder.build(context, path, keyValues), handler);
        } catch (JSONException | UnsupportedEncodingException e) {
            Logger.logException("ApiClient", e);
        }
    }

    public static void registerOnServer(Context context, ResponseHandlerInterface handler) {
        // Registers with the stored registration id, the app's package name and the current tags.
        post(context, "device/register", handler, "token", AppSettings.getRegistrationId(context),
                "package", context.getPackageName(), "tags", new JSONArray(tags));
    }

    public static void syncData(Context context, ResponseHandlerInterface handler, Map<String, String> data) {
        post(context, "device/update", handler, "data", new JSONObject(data));
    }

    public static void hitTags(Context context, ResponseHandlerInterface handler, List<Object> tags) {
        post(context, "tags/hit", handler, "tags", new JSONArray(tags));
    }

    public static void hitImpressions(Context context, ResponseHandlerInterface handler, List<Object> impressions) {
        post(context, "impressions/hit", handler, "impressions", new JSONArray(impressions));
    }

    public static void hitEvent(Context context, ResponseHandlerInterface handler, String category, String value, String action) {
        post(context, "event/hit", handler, "event", category, "value", value, "action", action);
    }

    /**
     * build leaves a null code or data out of the body.
     */
    public static void hitAction(Context context, ResponseHandlerInterface handler, String label, String tag, Integer code, Integer data) {
        post(context, "action/hit", handler, "label", label, "tag", tag, "code", code, "data", data);
    }

    /**
     * Sends only the common fields to inbox/list.
     */
    public static void requestDeviceInfo(Context context, ResponseHandlerInterface handler) {
        post(context, "inbox/list", handler);
    }

    public static void requestBadge(Context context, ResponseHandlerInterface handler) {
        post(context, "inbox/badge", handler);
    }

    public static void checkLocation(Context context, ResponseHandlerInterface handler, Location location) {
        // location must not be null here, unlike in the location hit builders.
        post(context, "location/check", handler, "latitude", location.getLatitude(), "longitude", location.getLongitude());
    }

    /**
     * The request is built by RequestBuilder directly, so build errors reach the caller instead of
     * being logged.
     */
    public static void hitLocation(Context context, ResponseHandlerInterface handler, String locationId, Location location) throws UnsupportedEncodingException, JSONException {
        send(context, RequestBuilder.buildLocationHit(context, locationId, location), handler);
    }

    public static void hitLocationExit(Context context, ResponseHandlerInterface handler, String locationId, Location location) throws UnsupportedEncodingException, JSONException {
        send(context, RequestBuilder.buildLocationExit(context, locationId, location), handler);
    }

    public static void hitBeacon(Context context, ResponseHandlerInterface handler, Beacon beacon, long timestamp) {
        // The timestamp goes out as seen, the sighting time, beside the request's own timestamp.
        post(context, "beacon/hit", handler, "uuid", beacon.uuid, "major", beacon.major, "minor", beacon.minor, "seen", timestamp);
    }

    public static void hitBeaconExit(Context context, ResponseHandlerInterface handler, Beacon beacon, long timestamp) {
        post(context, "beacon/exit", handler, "uuid", beacon.uuid, "major", beacon.major, "minor", beacon.minor, "seen", timestamp);
    }

    public static void sendInapps(Context context, AsyncHttpResponseHandler handler, Map<Long, String> inapps) {
        // JSON object names are strings, so each Long key is turned into text: 42 becomes "42".
        Map<String, String> byTime = new HashMap<>();
        for (Map.Entry<Long, String> entry : inapps.entrySet()) {
            byTime.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        post(context, "inapp/stored", handler, "inapps", new JSONObject(byTime));
    }
}
