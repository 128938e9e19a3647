package ie.nordavex.extremepush.message;

import cz.msebera.android.httpclient.d;
import ie.nordavex.extremepush.util.Logger;

/**
 * Logs the response body under the caller's tag. Failures use the inherited H logging.
 */
public class SuccessResponseHandler extends ResponseHandlerBase { 
	
	public SuccessResponseHandler(String tag, String errorMessage) {
		super(tag, errorMessage);
	}

	@Override
	public void I(int statusCode, d[] headers, String responseString) {
      Logger.log(tag, "Success: " + responseString);
	}
}
