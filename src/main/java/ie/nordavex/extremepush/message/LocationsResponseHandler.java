/*
 * Turns a locations reply into geofence changes: onSuccess parses the new list, diffs it against
 * the stored list, saves the reply as stored or pending, removes dropped geofences, and builds and
 * adds new ones through the Play services geofencing client, then hands the reply to BeaconParser.
 * The geofences field carries the built fences from registerGeofences into addGeofences and its
 * completion listener, which promotes the pending reply to stored once the add succeeds. Failures
 * are only logged.
 */
package ie.nordavex.extremepush.message;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.Status;

import cz.msebera.android.httpclient.Header;
import ie.nordavex.extremepush.ExtremePush;
import ie.nordavex.extremepush.beacons.BeaconParser;
import ie.nordavex.extremepush.data.model.LocationData;
import ie.nordavex.extremepush.location.ProxymityAlertReceiver;
import ie.nordavex.extremepush.util.AppSettings;
import ie.nordavex.extremepush.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class LocationsResponseHandler extends ResponseHandlerBase implements com.google.android.gms.common.api.ResultCallback<Status> {
	
	/**
	 * Set by registerGeofences just before it calls addGeofences; buildGeofencingRequest and the
	 * completion log read it, so it must be filled before addGeofences runs.
	 */
	private List<com.google.android.gms.location.Geofence> geofences;
	private WeakReference<Context> contextRef;
	
	public LocationsResponseHandler(Context context) {
		super("LocationsResponseHandler", "Failed to obtain locations: ");
		contextRef = new WeakReference<>(context);
	}

	@SuppressWarnings("MissingPermission")
    private void addGeofences() {
        try {
            PendingIntent geofencePendingIntent = createGeofenceIntent();
            // A null intent means this handler's context was collected; then nothing is added and
            // the pending reply stays pending.
            if (geofencePendingIntent == null) {
                return;
            }

            // The geofencing client is built from the library-wide ExtremePush context, not from
            // this handler's own reference.
            if (ExtremePush.contextRef != null) {
                Logger.log("LocationsResponseHandler", "Adding geodfences - addGeofences");
                com.google.android.gms.location.LocationServices.getGeofencingClient(ExtremePush.contextRef.get()).addGeofences(buildGeofencingRequest(), geofencePendingIntent).addOnCompleteListener
                        (new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> gResults) {
                        try {
                            if (gResults.isSuccessful()) {
                                Logger.log("LocationsResponseHandler", geofences.size() + " geofences added");

                                // On success, the pending locations become the stored locations,
                                // and pending is cleared.
                                if (AppSettings.getPendingLocations(ExtremePush.contextRef.get()) != null) {
                                    AppSettings.saveStoredLocations(ExtremePush.contextRef.get(), AppSettings.getPendingLocations(ExtremePush.contextRef.get()));
                                    AppSettings.setPendingLocations(null, ExtremePush.contextRef.get());
                                }
                            } else {
                                Logger.log("LocationsResponseHandler", geofences.size() + " geofences not added");
                            }
                        } catch ( Exception e ) {
                            Logger.logException("LocationsResponseHandler", e);
                        }
                    }
                });
            } else {
                Logger.log("LocationsResponseHandler", "No context available - addGeofences");
            }
        } catch ( Exception e ) {
            // A missing location permission surfaces as an exception here; from API 23 (M) the log
            // adds a hint that the runtime permission may have been revoked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.log("LocationsResponseHandler", "Location runtime permission revoked?");
            }
            Logger.logException("LocationsResponseHandler", e);
        }
	}

	private PendingIntent createGeofenceIntent() {
		Context context = contextRef.get();
		if (context == null) {
            return null;
        }

		Intent intent = new Intent();
		// The explicit component targets ProxymityAlertReceiver inside this app's package, so
		// geofence transitions are delivered to that receiver.
		intent.setComponent(new ComponentName(context.getApplicationContext().getPackageName(), ProxymityAlertReceiver.class.getCanonicalName()));
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call for
		// this intent, updating it in place rather than creating a new one.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private com.google.android.gms.location.GeofencingRequest buildGeofencingRequest() {
        com.google.android.gms.location.GeofencingRequest.Builder builder = new com.google.android.gms.location.GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER fires an enter event at once for any fence the device is already
        // inside when it is added.
        builder.setInitialTrigger(com.google.android.gms.location.GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);
        return builder.build();
    }
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		Logger.log("LocationsResponseHandler", "Locations: " + responseString);
		Context context = contextRef.get();
		if (context == null) {
			return;
		}

		ArrayList<LocationData> newLocations = JsonParser.parseLocations(responseString, context);
		List<String> geofencesToRemove = new ArrayList<>();
		List<LocationData> geofencesToAdd = new ArrayList<>();
		String locationsContent = AppSettings.getStoredLocations(context);
		// Compare with the stored locations to find which geofences to add and which to remove
		if (locationsContent != null) {
			ArrayList<LocationData> oldLocations = JsonParser.parseLocations(locationsContent, context);
			
			// The diff relies on LocationData.equals through contains: with old [A, B] and new [B,
			// C], C is added, A's id is removed, and B stays registered untouched.
			for (int i = 0; i < newLocations.size(); i++) {
				if (!oldLocations.contains(newLocations.get(i))) {
					geofencesToAdd.add(newLocations.get(i));
				}
			}
			
			for (int i = 0; i < oldLocations.size(); i++) {
				if (!newLocations.contains(oldLocations.get(i))) {
					geofencesToRemove.add(oldLocations.get(i).id);
				}
			}
		} else {
			// With no stored list, every parsed location counts as new; if that list is empty, the
			// reply is stored directly and no geofence calls are made.
			geofencesToAdd = newLocations;
		}
		
		// With geofences to add, the new response waits as pending until they are added, so a failed
		// add leaves the old list stored and the next response adds them again. Otherwise it is
		// stored at once.
		if (geofencesToAdd.isEmpty()) {
			AppSettings.saveStoredLocations(context, responseString);
		} else {
			AppSettings.setPendingLocations(responseString, context);
		}
		if (!geofencesToRemove.isEmpty()) {
			removeGeofences(geofencesToRemove);
		}
		if (!geofencesToAdd.isEmpty()) {
			registerGeofences(geofencesToAdd);
		}
		
		// Listeners get the full new list only when the diff found a change, so an identical reply
		// sends no notification.
		if (!geofencesToRemove.isEmpty() || !geofencesToAdd.isEmpty()) {
			ExtremePush.notifyLocations(newLocations);
		}
		
		// Beacons are parsed from every reply that reaches this point, whether or not the
		// locations changed.
		BeaconParser.parse(responseString, context);
	}
	
	/**
	 * Builds one circular fence per location, keyed by its id so removeGeofences can later drop it
	 * by that id, never expiring and reporting both enter and exit. It then replaces the geofences
	 * field and adds them all.
	 */
	public void registerGeofences(List<LocationData> locations) {
		geofences = new ArrayList<>();
		for (LocationData location : locations) {
            geofences.add(new com.google.android.gms.location.Geofence.Builder()
                    .setRequestId(location.id)
                    .setCircularRegion(location.latitude, location.longitude, location.radius)
                    .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }
        addGeofences();
	}
	
	/**
	 * Logs whether a geofence operation reported success; it changes no state.
	 */
	@Override
	public void onResult(Status status) {
		if (status.isSuccess()) {
			Logger.log("LocationsResponseHandler", "Geofence operation succeeded.");
		} else {
			Logger.log("LocationsResponseHandler", "Geofence operation failed.");
		}
	}
	
	@SuppressWarnings("MissingPermission")
    public void removeGeofences(final List<String> ids) {
        try {
            // An empty id list skips the client call entirely.
            if (ids.size() > 0) {
                // Fences are removed by their request ids, which registerGeofences set to the
                // location ids.
                com.google.android.gms.location.LocationServices.getGeofencingClient(ExtremePush.contextRef.get()).removeGeofences(ids).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> gResults) {
                        try {
                            if (gResults.isSuccessful()) {
                                Logger.log("LocationsResponseHandler", ids.size() + " geofences removed");
                            } else {
                                Logger.log("LocationsResponseHandler", ids.size() + " geofences not removed");
                            }
                        } catch ( Exception e ) {
                            Logger.logException("LocationsResponseHandler", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Handled as in addGeofences: the exception is logged, and from API 23 a
            // revoked-permission hint is added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.log("LocationsResponseHandler", "Location runtime permission revoked?");
            }
            Logger.logException("LocationsResponseHandler", e);
        }
    }
}
