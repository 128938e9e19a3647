/*
 * Response handler for location and beacon event reports. Besides handling code 901, it resends
 * the same event when the failed response body cannot be parsed as JSON. The constructor used
 * decides which of location, locationId and beacon are set, and eventType picks the request
 * rebuilt from them; "locationCheck" and unknown types are not resent. Successes go straight to
 * the delegate through the inherited onSuccess.
 */
package ie.nordavex.extremepush.message;

import android.content.Context;
import android.location.Location;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

import ie.nordavex.extremepush.beacons.Beacon;
import ie.nordavex.extremepush.google.LocationReporter;
import ie.nordavex.extremepush.util.AppSettings;

public class RetryResponseHandler extends ErrorCodeResponseHandler {

    /**
     * Fields a constructor does not take stay null: beacon in the location forms, location and
     * locationId in the beacon form, and locationId in the eventType-first form.
     */
    private Location location;
    private String locationId;
    private Beacon beacon;
    private String eventType;

    public RetryResponseHandler(Context context, TextHttpResponseHandler delegate, Location location, String locationId, String eventType) {
        super(context, delegate);
        this.location = location;
        this.locationId = locationId;
        this.eventType = eventType;
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

        // getCode returns -14 for a null or non-JSON body, so only those failures are resent; a
        // JSON body with any code is not.
        int code = JsonParser.getCode(responseString);


        // The parent's onFailure is not called, so the 901 steps are done here: pushing is
        // switched off and the saved device id is cleared.
        if (code == 901) {
            // Code 901: stop pushing and clear the stored id.

            ConnectionManager.getInstance().setEnabled(false);
            final Context context = contextRef.get();
            if (context != null) {
                AppSettings.setDeviceId(context, "");
            }
        }

        // Unparseable response: send the event again
        if (code == -14) {
            LocationReporter lreporter = new LocationReporter();

            Context currentContext = contextRef.get();
            // Once the context has been released, the method returns here with no resend, and the
            // delegate is not told of this failure.
            if ( currentContext == null ) {
                return;
            }

            try {
                // Each resend builds a new request from the saved event data. A location hit or
                // exit built through the eventType-first constructor carries a null locationId.
                if (eventType.equals("locationHit")) {
                    lreporter.report(contextRef.get(), RequestBuilder.buildLocationHit(currentContext, locationId, location));
                } else if(eventType.equals("locationExit")) {
                    lreporter.report(contextRef.get(), RequestBuilder.buildLocationExit(currentContext, locationId, location));
                } else if(eventType.equals("iBeaconHit")) {
                    lreporter.report(contextRef.get(), RequestBuilder.buildBeaconHit(currentContext, beacon));
                } else if(eventType.equals("iBeaconExit")) {
                    lreporter.report(contextRef.get(), RequestBuilder.buildBeaconExit(currentContext, beacon));
                } else if(eventType.equals("locationCheck")) {
                    // location checks are not sent again
                }
            } catch (UnsupportedEncodingException | JSONException e) {
                // A request that cannot be built is printed and not resent.
                e.printStackTrace();
            }
        }

        // The delegate hears of every failure, of an unparseable one after the resend attempt, even
        // when building the request failed or the event type is not re-sent.
        delegate.onFailure(statusCode, headers, responseString, throwable);
    }

    /**
     * For beacon events: only the beacon is kept.
     */
    public RetryResponseHandler(Context context, TextHttpResponseHandler delegate, Beacon beacon, String eventType) {
        super(context, delegate);
        this.beacon = beacon;
        this.eventType = eventType;
    }

    /**
     * Keeps a location but no location id.
     */
    public RetryResponseHandler(Context context, TextHttpResponseHandler delegate, String eventType, Location location) {
        super(context, delegate);
        this.eventType = eventType;
        this.location = location;
    }
}
