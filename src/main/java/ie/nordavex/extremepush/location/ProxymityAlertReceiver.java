/*
 * Receives geofence broadcasts from Google Play services and reads them with GeofencingEvent. It
 * queues a hit or an exit through ConnectionManager for each triggering geofence.
 */
package ie.nordavex.extremepush.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import ie.nordavex.extremepush.message.ConnectionManager;

/**
 * Told by the device when it enters or leaves a geofence of the push server, and reports it.
 */
public class ProxymityAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // One event can name several geofences, and each is reported with the same transition and
        // triggering location.
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // Only enter and exit are reported, and any other transition is ignored. The
            // geofence's request id is sent as the location id.
            if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
                ConnectionManager.getInstance().queueLocationHit(context, geofence.getRequestId(), event.getTriggeringLocation());
            } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
                ConnectionManager.getInstance().queueLocationExit(context, geofence.getRequestId(), event.getTriggeringLocation());
            }
        }
    }
}
