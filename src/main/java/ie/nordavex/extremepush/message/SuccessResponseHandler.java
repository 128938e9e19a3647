package ie.nordavex.extremepush.message;

import cz.msebera.android.httpclient.Header;
import ie.nordavex.extremepush.util.Logger;

/**
 * Logs the response body under the caller's tag. Failures use the inherited onFailure logging.
 */
public class SuccessResponseHandler extends ResponseHandlerBase { 
	
	public SuccessResponseHandler(String tag, String errorMessage) {
		super(tag, errorMessage);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
      Logger.log(tag, "Success: " + responseString);
	}
}
