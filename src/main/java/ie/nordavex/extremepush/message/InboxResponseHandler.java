/*
 * Handles the inbox reply: onSuccess extracts HTML from the body with JsonParser and posts it on
 * the Bus as an InboxEvent, while onFailure logs through the base class and posts an InboxEvent
 * with no content.
 */
package ie.nordavex.extremepush.message;

import android.content.Context;
import android.text.TextUtils;

import cz.msebera.android.httpclient.Header;
import ie.nordavex.extremepush.data.model.InboxEvent;
import ie.nordavex.extremepush.util.Bus;
import ie.nordavex.extremepush.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Posts an InboxEvent carrying the parsed HTML. An empty parse result, or a failure, posts
 * InboxEvent(null) instead.
 */
class InboxResponseHandler extends ResponseHandlerBase {

	private WeakReference<Context> contextRef;
	
	public InboxResponseHandler(Context context) {
		super("InboxResponseHandler", "Failed to retrieve inbox: ");
		contextRef = new WeakReference<>(context);
	}
	
	private void resetInbox() {
        Bus.get().post(new InboxEvent(null));
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable t) {
		super.onFailure(statusCode, headers, errorResponse, t);
		resetInbox();
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		final Context context = contextRef.get();
		Logger.log("InboxResponseHandler", "Caught response: " + responseString);
		if (context == null) {
			return;
		}
		
		// An empty body returns here without posting anything, unlike an empty parse result below,
		// which posts the reset event; a collected context at the check above also posts nothing.
		if (TextUtils.isEmpty(responseString)) {
			return;
		}
		
		String inboxHtml = JsonParser.parseHtmlContent(responseString, context);
		if (!TextUtils.isEmpty(inboxHtml)) {
			Bus.get().post(new InboxEvent(inboxHtml));
		} else {
			resetInbox();
		}
	}
}
