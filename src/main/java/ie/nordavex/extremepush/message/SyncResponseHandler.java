/*
 * Finishes one data sync queued through ConnectionManager. On success it removes the values that
 * were sent from SyncStore. On failure it logs and leaves the store alone. Either way it frees the
 * connection and asks the queue to continue.
 */
package ie.nordavex.extremepush.message;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import ie.nordavex.extremepush.util.Logger;
import ie.nordavex.extremepush.util.SyncStore;

import java.util.Map;

/**
 * Ends a sync: the values the server took leave the store, then the next pending sync may go.
 */
class SyncResponseHandler extends TextHttpResponseHandler {

    private final Context context;
    /**
     * The exact values this request carried, handed to SyncStore.removeSent on success.
     */
    private final Map<String, String> sent;

    SyncResponseHandler(Context context, Map<String, String> sent) {
        this.context = context;
        this.sent = sent;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        SyncStore.removeSent(context, sent);
        next();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Nothing is removed from the store after a failure.
        Logger.log("SyncResponseHandler", "Sync failed: " + responseString);
        next();
    }

    private void next() {
        // Both outcomes end here, so a failed sync does not stall the queue. busy is cleared
        // before the queue is run again.
        ConnectionManager.getInstance().setBusy(false);
        ConnectionManager.getInstance().processQueue();
    }
}
