package ie.nordavex.extremepush.message;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import ie.nordavex.extremepush.util.AppSettings;

/**
 * Wraps a delegate handler. Successes always pass through, but failures are filtered by the "code"
 * in the response body. The context is held weakly so the handler does not keep it alive.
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
        // Only bodies with no code or no parseable JSON reach the delegate. A failure with code
        // 901 or any other code is not passed on.
        if (code == -1 || code == -14) {
            delegate.onFailure(statusCode, headers, responseString, throwable);
        } else if (code == 901) {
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
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        delegate.onSuccess(statusCode, headers, responseString);
    }

}
