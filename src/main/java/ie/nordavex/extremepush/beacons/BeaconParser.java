/*
 * Reads the watched iBeacon UUIDs out of a server reply and stores them as one comma-joined
 * string, sorted by the TreeSet. BeaconScanner splits that string again on every scan result.
 */
package ie.nordavex.extremepush.beacons;

import android.content.Context;
import android.text.TextUtils;

import java.util.TreeSet;

import ie.nordavex.extremepush.message.JsonParser;
import ie.nordavex.extremepush.util.AppSettings;

/**
 * Keeps the iBeacon UUIDs a server reply names ("ibeacon_uuids"): the beacons to watch for.
 */
public class BeaconParser {

    public static void parse(String json, Context context) {
        TreeSet<String> uuids = JsonParser.getIbeaconUuids(json);
        // When the reply yields no set, the stored list is left as it was.
        if (uuids != null) {
            AppSettings.saveBeaconUuids(context, TextUtils.join(",", uuids));
        }
    }
}
