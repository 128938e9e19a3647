/*
 * Stand-in for Play services' GeofencingClient (com.google.android.gms:play-services-location).
 * Robolectric has no Google Play services, so this plain stand-in is the device's geofence
 * registry: it keeps the geofences added (with the PendingIntent to fire) until they are removed,
 * and answers through the real play-services-tasks Task.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Geofences and their PendingIntents sit in process-wide maps. Nothing here watches the location
 * or fires those intents, and each Task comes back already complete, unlike Play services.
 */
public final class GeofencingClient {

    private static final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private static final Map<String, PendingIntent> intents = new LinkedHashMap<>();

    GeofencingClient() {
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (geofences) {
            for (Geofence geofence : request.getGeofences()) {
                geofences.put(geofence.getRequestId(), geofence);
                intents.put(geofence.getRequestId(), pendingIntent);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (geofences) {
            for (String id : requestIds) {
                geofences.remove(id);
                intents.remove(id);
            }
        }
        return Tasks.forResult(null);
    }

    static Geofence find(String requestId) {
        synchronized (geofences) {
            return geofences.get(requestId);
        }
    }

    /** The geofences this device watches now. */
    public List<Geofence> getRegisteredGeofences() {
        synchronized (geofences) {
            return new ArrayList<>(geofences.values());
        }
    }
}
