/*
 * Stand-in for Play services' GeofencingEvent (com.google.android.gms:play-services-location): the
 * transition a geofence PendingIntent carries, read from its extras.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Triggering geofences are looked up by id in GeofencingClient's registry, not read from the
 * intent. A geofence removed before the event is read is therefore left out of the list.
 */
public final class GeofencingEvent {

    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";
    public static final String EXTRA_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final int transition;
    private final List<String> geofenceIds;
    private final Location location;

    private GeofencingEvent(int transition, List<String> geofenceIds, Location location) {
        this.transition = transition;
        this.geofenceIds = geofenceIds;
        this.location = location;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1),
                ids == null ? new ArrayList<String>() : ids,
                (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    public int getGeofenceTransition() {
        return transition;
    }

    /** The watched geofences the transition names. */
    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> triggering = new ArrayList<>();
        for (String id : geofenceIds) {
            Geofence geofence = GeofencingClient.find(id);
            if (geofence != null) {
                triggering.add(geofence);
            }
        }
        return triggering;
    }

    public Location getTriggeringLocation() {
        return location;
    }
}
