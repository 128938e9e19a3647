/*
 * Counts started activities to tell whether the app is in the foreground, and forwards start,
 * resume, pause and stop to registered listeners. Between each resume and pause it holds a
 * CoreBroadcastReceiver on LocalBroadcastManager and replays any in-app intents that were waiting.
 * On every resume it queues the activity, held weakly, and a device info request with
 * ConnectionManager. It must be registered on the Application to receive these calls.
 */
package ie.nordavex.extremepush.util;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ie.nordavex.extremepush.ExtremePush;
import ie.nordavex.extremepush.message.ConnectionManager;
import ie.nordavex.extremepush.receivers.CoreBroadcastReceiver;

/**
 * Registered on the Application: tells the senders of the push package when activities start,
 * resume, pause and stop, and knows whether one is started (the app is in the foreground). While an
 * activity is resumed it receives in-app messages, and it asks for the inbox and the activity's badge.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Each listener hears of a lifecycle step after the tracker has done its own work for that
     * step.
     */
    public interface ActivityLifecycleCallback {
        void onStart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);
    }

    private static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();

    /**
     * Copy-on-write, so a listener added during a dispatch does not break the loop and is reached
     * from the next step on.
     */
    private final List<ActivityLifecycleCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * One receiver is used, so the instance registered on resume is the same one unregistered on
     * pause.
     */
    private final BroadcastReceiver inAppReceiver = new CoreBroadcastReceiver();
    /**
     * Counts activities started and not yet stopped. During a switch the new activity starts
     * before the old one stops, so the count stays above 0.
     */
    private int started;

    public static ActivityLifecycleTracker getInstance() {
        return instance;
    }

    public void addListener(ActivityLifecycleCallback listener) {
        listeners.add(listener);
    }

    public boolean isInForeground() {
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        for (ActivityLifecycleCallback listener : listeners) {
            listener.onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // in-app messages that came while no activity was resumed are shown now
        LocalBroadcastManager.getInstance(activity).registerReceiver(inAppReceiver, new IntentFilter("ie.nordavex.extremepush.action_message"));
        // Loops over an array copy, because onReceive removes each handled intent from
        // inAppIntents.
        for (Intent intent : ExtremePush.inAppIntents.toArray(new Intent[0])) {
            inAppReceiver.onReceive(activity, intent);
        }
        // Held by a weak reference, so the queue does not keep a finished activity alive.
        ConnectionManager.getInstance().queueActivity(activity.getApplicationContext(), new WeakReference<>(activity));
        ConnectionManager.getInstance().queueDeviceInfo(activity.getApplicationContext());
        for (ActivityLifecycleCallback listener : listeners) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pairs with the register in onActivityResumed, so broadcasts sent while no activity is
        // resumed are not received here.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(inAppReceiver);
        for (ActivityLifecycleCallback listener : listeners) {
            listener.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at 0. A stop whose start was never counted would otherwise leave -1, and the
        // next start would bring it only to 0, reading as background.
        started = Math.max(0, started - 1);
        for (ActivityLifecycleCallback listener : listeners) {
            listener.onStop(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
