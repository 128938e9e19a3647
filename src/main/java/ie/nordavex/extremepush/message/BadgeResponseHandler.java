/*
 * Handles the badge reply: onSuccess reads the badge from the body and compares it with the saved
 * one, then either saves it and posts the target built in the constructor, or posts a reset
 * target. onFailure logs through the base class and posts a reset.
 */
package ie.nordavex.extremepush.message;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cz.msebera.android.httpclient.Header;
import ie.nordavex.extremepush.data.model.BadgeTarget;
import ie.nordavex.extremepush.util.AppSettings;
import ie.nordavex.extremepush.util.Bus;
import ie.nordavex.extremepush.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Posts badgeTarget on the Bus only when a non-empty badge differs from the last saved one. Every
 * other outcome, including a failure, posts a BadgeTarget with a null activity to reset the badge.
 */
class BadgeResponseHandler extends ResponseHandlerBase {
	
	private static final String TAG = "BadgeResponseHandler";
	
	/**
	 * Held weakly so a pending request does not keep the context alive; once the context is
	 * collected, onSuccess returns without posting anything.
	 */
	private WeakReference<Context> contextRef;
    private BadgeTarget badgeTarget;

    public BadgeResponseHandler(Context context, WeakReference<Activity> activityRef) {
        super(TAG, "Failed to retrieve inboxBadge: ");
        contextRef = new WeakReference<>(context);
        badgeTarget = new BadgeTarget(activityRef);
    }

    private void resetBadge() {
        Bus.get().post(new BadgeTarget(new WeakReference<Activity>(null)));
    }
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable t) {
		super.onFailure(statusCode, headers, errorResponse, t);
		resetBadge();
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		final Context context = contextRef.get();
		Logger.log(TAG, "Caught response: " + responseString);
		if (context == null) {
			return;
		}
		
		if (TextUtils.isEmpty(responseString)) {
			resetBadge();
			return;
		}
		
		String badge = JsonParser.getBadge(responseString);
		// String.valueOf turns the saved value into text for the comparison; if it prints as "3"
		// and the body's badge is "3", nothing is saved and a reset is posted.
		String lastBadge = String.valueOf(AppSettings.getLastBadge(context));
		if (!TextUtils.isEmpty(badge) && !TextUtils.equals(lastBadge, badge)) {
			AppSettings.saveBadge(badge, context);
			Bus.get().post(badgeTarget);
		} else {
			resetBadge();
		}
	}
}
