package ie.nordavex.extremepush.message;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import ie.nordavex.extremepush.util.Logger;

/**
 * Shared base for these handlers. onFailure logs errorMessage followed by the error response and the
 * throwable's message.
 */
public abstract class ResponseHandlerBase extends TextHttpResponseHandler {

    protected final String tag;

    private final String errorMessage;

	public ResponseHandlerBase(String tag, String errorMessage) {
        this.errorMessage = errorMessage;
        this.tag = tag;
    }
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable t) {
        // t must be non-null, otherwise getMessage throws NullPointerException.
        Logger.log(tag, errorMessage + errorResponse + ";\n" + t.getMessage());
	}

}
