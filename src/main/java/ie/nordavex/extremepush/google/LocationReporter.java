/*
 * Posts a prepared request through ApiClient.send and only logs the answer. A failed report is not
 * retried or queued again, and nothing is handed back to the caller.
 */
package ie.nordavex.extremepush.google;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import ie.nordavex.extremepush.message.ApiClient;
import ie.nordavex.extremepush.message.RequestBuilder;
import ie.nordavex.extremepush.util.Logger;

/**
 * Sends a location or beacon report straight away, outside the request queue.
 */
public class LocationReporter {

    public void report(Context context, RequestBuilder.Request request) {
        // The answer arrives asynchronously, after report has returned.
        ApiClient.send(context, request, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.log("LocationReporter", "Reported: " + responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log("LocationReporter", "Report failed: " + responseString);
            }
        });
    }
}
