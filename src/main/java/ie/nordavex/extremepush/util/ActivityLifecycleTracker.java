package ie.nordavex.extremepush.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered on the Application: tells the senders of the push package when activities start,
 * resume, pause and stop, and knows whether one is started (the app is in the foreground).
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public interface ActivityLifecycleCallback {
        void onStart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);
    }

    private static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();

    private final List<ActivityLifecycleCallback> listeners = new CopyOnWriteArrayList<>();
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
        for (ActivityLifecycleCallback listener : listeners) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleCallback listener : listeners) {
            listener.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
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
