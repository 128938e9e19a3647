/*
 * Wraps a Play services ConnectionResult so it can be passed around as a ValueHolder.
 */
package ie.nordavex.extremepush.model.action;

public class PlayServicesHolder extends ValueHolder<com.google.android.gms.common.ConnectionResult> {

    public PlayServicesHolder(com.google.android.gms.common.ConnectionResult value) {
        super(value);
    }
}
