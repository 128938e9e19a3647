/*
 * Handles the reply to a device registration request. A reply carrying a push id saves it, starts
 * the Scheduler and enables the ConnectionManager. Missing bodies, error bodies and a changed
 * domain re-run ApiClient.registerOnServer on the main looper with this same handler, so
 * retryCount persists across attempts.
 */
package ie.nordavex.extremepush.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import ie.nordavex.extremepush.beacons.BeaconParser;
import ie.nordavex.extremepush.config.Limits;
import ie.nordavex.extremepush.util.AppSettings;
import ie.nordavex.extremepush.util.DefaultRetryDelayPolicy;
import ie.nordavex.extremepush.util.Logger;
import ie.nordavex.extremepush.util.RetryDelayPolicy;
import ie.nordavex.extremepush.util.Scheduler;

import java.lang.ref.WeakReference;

/**
 * Handles device registration replies. Retries re-run ApiClient.registerOnServer on the main looper,
 * with delays from DefaultRetryDelayPolicy.
 */
final class RegisterOnServerHandler extends TextHttpResponseHandler {
	private WeakReference<Context> contextRef;
	
	private Handler handler;
	
	private Runnable retryRunnable;
	
	private RetryDelayPolicy delayPolicy;
	
	/**
	 * Base delay passed to the policy together with the current retryCount; retryLimit caps only
	 * the retries that follow error bodies.
	 */
	private Long retryDelay;
	
	private int retryLimit;
	
	private int retryCount;


    public RegisterOnServerHandler(Context context) {
        init(context, Limits.timeoutMillis, Limits.maxEntries);
    }

    private void init(Context context, Long timeout, int maxEntries) {
        this.contextRef = new WeakReference<>(context);
        this.retryCount = 0;
        this.handler = new Handler(Looper.getMainLooper());
        this.retryDelay = timeout;
        this.retryLimit = maxEntries;
        this.delayPolicy = new DefaultRetryDelayPolicy();
        // Passing this handler back keeps the retry counter across attempts; if the context has
        // been collected, the retry is dropped silently.
        this.retryRunnable = new Runnable() {
            @Override
            public void run() {
                final Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                ApiClient.registerOnServer(context, RegisterOnServerHandler.this);
            }
        };
    }

	private void scheduleRetry() {
        Logger.log("RegisterOnServerHandler", "Delayed registration on : " + (delayPolicy.nextDelay
                (retryDelay, retryCount) / 1000)
                + " seconds.");
		// The policy is asked twice, once for the log and once for the post; postDelayed takes
		// milliseconds, which the log shows as seconds by dividing by 1000.
		handler.postDelayed(retryRunnable, delayPolicy.nextDelay(retryDelay, retryCount));
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable t) {
		final Context context = contextRef.get();
		if (context == null) {
			return;
		}

        Logger.log("RegisterOnServerHandler", "Could not register device on Server:"
                + errorResponse + ";\n" + t.getMessage());

        // A failure with no body retries without counting, so retryLimit does not bound it; an
        // error body that JsonParser still reads as success triggers neither a retry nor a reset.
        if (errorResponse == null) {
            scheduleRetry();
        } else if (!JsonParser.isSuccess(errorResponse)) {
            // retryCount rises after scheduling, so the first retry uses count 0; with a limit of
            // 3, error bodies get retries at counts 0, 1 and 2, and the fourth clears the device
            // id.
            if (retryCount < retryLimit) {
                scheduleRetry();
                retryCount++;
            } else {
                AppSettings.setDeviceId(context, "");
            }
        }
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		final Context context = contextRef.get();
		if (context == null) {
			return;
		}

		if (responseString == null) {
            scheduleRetry();
            return;
        }

        Logger.log("RegisterOnServerHandler", "Caught response:" + responseString);
		String newRegistrationId = JsonParser.getPushId(responseString);
		String newKey = JsonParser.getKey(responseString);
		// Without a push id, a reply naming a domain other than the saved one (compared ignoring
		// case) saves it and schedules another registration; the device id is still cleared below.
		if (newRegistrationId == null) {
			String newDomain = JsonParser.getDomain(responseString);
			String lastDomain = AppSettings.getStoredDomain(context);
			if (newDomain != null && !newDomain.isEmpty() && !lastDomain.equalsIgnoreCase(newDomain)) {
				AppSettings.saveDomain(newDomain, context);
				scheduleRetry();
			}
		}
		
		if (!newKey.isEmpty()) {
			AppSettings.saveKey(context, newKey);
		}
		
		BeaconParser.parse(responseString, context);

        if (newRegistrationId != null) {
            Logger.log("RegisterOnServerHandler", "Registered on server with id: " + newRegistrationId);
			AppSettings.setDeviceId(context, newRegistrationId);
			Scheduler.start(context);
			ConnectionManager.getInstance().setEnabled(true);
		} else {
            Logger.log("RegisterOnServerHandler", "Could not register device on Server");
			AppSettings.setDeviceId(context, "");
		}
	}
}
