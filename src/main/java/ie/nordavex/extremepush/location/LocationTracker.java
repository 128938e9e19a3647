/*
 * Keeps the newest last-known fix among the enabled location providers in one shared instance. On
 * each start it queues that fix with ConnectionManager.
 */
package ie.nordavex.extremepush.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import ie.nordavex.extremepush.message.ConnectionManager;

/**
 * Knows where the device last was, and asks the push server for the geofences around it.
 */
public class LocationTracker {

    private static final LocationTracker instance = new LocationTracker();

    /**
     * Kept across start calls, and null until some provider has given a fix.
     */
    private Location lastLocation;

    public static LocationTracker getInstance() {
        return instance;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /** Without the location permission nothing is asked. */
    @SuppressWarnings("MissingPermission")
    public void start(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the latest time, including one from an earlier start. With times
            // 100 and 250 from two providers, 250 wins, and a stored 300 beats both.
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
        // When no provider has a fix, nothing is queued.
        if (lastLocation != null) {
            ConnectionManager.getInstance().queueLocation(context, lastLocation);
        }
    }
}
