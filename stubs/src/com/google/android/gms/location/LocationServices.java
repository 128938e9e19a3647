/*
 * Stand-in for Play services' LocationServices (com.google.android.gms:play-services-location):
 * hands out the device's geofencing client (see GeofencingClient).
 */
package com.google.android.gms.location;

import android.content.Context;

/**
 * One client is shared by every caller, and the context is ignored.
 */
public final class LocationServices {

    private static final GeofencingClient client = new GeofencingClient();

    private LocationServices() {
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return client;
    }
}
