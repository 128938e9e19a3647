package ie.nordavex.extremepush.message;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import ie.nordavex.extremepush.util.AppSettings;

/**
 * Wraps a delegate handler. Successes and failures pass through; a failure with "code" 901 in the
 * response body also stops the queue and clears the stored id. The context is held weakly so the
 * handler does not keep it alive.
 */
public class ErrorCodeResponseHandler extends TextHttpResponseHandler {

    protected final WeakReference<Context> contextRef;
    protected final TextHttpResponseHandler delegate;

    public ErrorCodeResponseHandler(Context context, TextHttpResponseHandler delegate) {
        this.contextRef = new WeakReference<>(context);
        this.delegate = delegate;
    }


    @Override
    public boolean getUseSynchronousMode() {
        return false;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

        int code = JsonParser.getCode(responseString);
        // Every failure reaches the delegate (below); code 901 first switches the queue off.
        if (code == 901) {
            // Code 901: stop pushing and clear the stored id.

            ConnectionManager.getInstance().setEnabled(false);
            // the sync that got the 901 is over: a new registration's syncs go out again
            ConnectionManager.getInstance().setBusy(false);
            final Context context = contextRef.get();
            // If the context has been collected, the stored device id stays as it is.
            if (context != null) {
                AppSettings.setDeviceId(context, "");
            }
        }
        delegate.onFailure(statusCode, headers, responseString, throwable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        delegate.onSuccess(statusCode, headers, responseString);
    }

}
