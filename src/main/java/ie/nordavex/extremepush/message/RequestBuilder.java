/*
 * Builds every push server request as a path plus a UTF-8 JSON body. build writes the AppSettings
 * values and the current clock time first, then the caller's name-value pairs. The location and
 * beacon builders are fixed pair lists passed to build. The resulting Request can be opened only
 * inside this package, which is where ApiClient sends it.
 */
package ie.nordavex.extremepush.message;

import android.content.Context;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.entity.StringEntity;
import ie.nordavex.extremepush.beacons.Beacon;
import ie.nordavex.extremepush.util.AppSettings;

/**
 * Builds the push server's requests: a path and a JSON body that always names the app key, this
 * device's push id and key, and the time.
 */
public class RequestBuilder {

    /**
     * Its fields are package-private, so only this package reads them.
     */
    public static final class Request {
        final String path;
        final StringEntity entity;

        Request(String path, StringEntity entity) {
            this.path = path;
            this.entity = entity;
        }
    }

    /** keyValues: name, value, name, value...; a null value leaves its name out. */
    static Request build(Context context, String path, Object... keyValues) throws JSONException, UnsupportedEncodingException {
        // The common fields go in first, so a caller pair with the same name, such as id, replaces
        // one of them.
        JSONObject body = new JSONObject();
        body.put("appkey", AppSettings.getAppKey(context));
        body.put("id", AppSettings.getDeviceId(context));
        body.put("key", AppSettings.getKey(context));
        body.put("timestamp", System.currentTimeMillis());
        // Stepping by two stops before an unpaired last name. With five items, pairs 0-1 and 2-3
        // are written and item 4 is dropped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new Request(path, new StringEntity(body.toString(), "application/json", "UTF-8"));
    }

    public static Request buildLocationHit(Context context, String locationId, Location location) throws UnsupportedEncodingException, JSONException {
        // A null location drops latitude and longitude, so only the location id is sent.
        return build(context, "location/hit", "location", locationId,
                "latitude", location == null ? null : location.getLatitude(),
                "longitude", location == null ? null : location.getLongitude());
    }

    public static Request buildLocationExit(Context context, String locationId, Location location) throws UnsupportedEncodingException, JSONException {
        return build(context, "location/exit", "location", locationId,
                "latitude", location == null ? null : location.getLatitude(),
                "longitude", location == null ? null : location.getLongitude());
    }

    public static Request buildBeaconHit(Context context, Beacon beacon) throws UnsupportedEncodingException, JSONException {
        // Unlike ApiClient.hitBeacon, these bodies carry no seen time, only the request timestamp.
        return build(context, "beacon/hit", "uuid", beacon.uuid, "major", beacon.major, "minor", beacon.minor);
    }

    public static Request buildBeaconExit(Context context, Beacon beacon) throws UnsupportedEncodingException, JSONException {
        return build(context, "beacon/exit", "uuid", beacon.uuid, "major", beacon.major, "minor", beacon.minor);
    }
}
