package ie.nordavex.extremepush.message;

import com.loopj.android.http.m;

import cz.msebera.android.httpclient.d;
import ie.nordavex.extremepush.util.Logger;

/**
 * Shared base for these handlers. H logs errorMessage followed by the error response and the
 * throwable's message.
 */
public abstract class ResponseHandlerBase extends m {

    protected final String tag;

    private final String errorMessage;

	public ResponseHandlerBase(String tag, String errorMessage) {
        this.errorMessage = errorMessage;
        this.tag = tag;
    }
	
	@Override
	public void H(int statusCode, d[] headers, String errorResponse, Throwable t) {
        // t must be non-null, otherwise getMessage throws NullPointerException.
        Logger.log(tag, errorMessage + errorResponse + ";\n" + t.getMessage());
	}

}
