/*
 * Starts the location tracker and then the beacon scanner, each through its process-wide instance,
 * with the caller's context.
 */
package ie.nordavex.extremepush.util;

import android.content.Context;

import ie.nordavex.extremepush.beacons.BeaconScanner;
import ie.nordavex.extremepush.location.LocationTracker;

/**
 * Starts the work that needs a registered device: the location check, which fetches the server's
 * geofences for where the device is, and the scan for the server's iBeacons.
 */
public class Scheduler {

    public static void start(Context context) {
        LocationTracker.getInstance().start(context);
        BeaconScanner.getInstance().start(context);
    }
}
