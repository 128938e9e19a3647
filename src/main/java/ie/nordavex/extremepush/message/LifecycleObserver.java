/*
 * Saves items it is sent into a TagStore and, on every activity resume and pause, loads saved
 * items back through the callback. attachOnResume picks loadTags or loadOtherTags, and the choice
 * is the same on both events.
 */
package ie.nordavex.extremepush.message;

import android.app.Activity;

import java.util.List;

import ie.nordavex.extremepush.util.ActivityLifecycleTracker;
import ie.nordavex.extremepush.util.ActivityLifecycleTracker.ActivityLifecycleCallback;

/**
 * Passes new items to the store and reloads stored items on activity lifecycle events.
 */
class LifecycleObserver<T> implements BatchSender<T>, ActivityLifecycleCallback {

    private final TagStore<T> store;
    private final ListCallback<T> callback;
    private final boolean attachOnResume;

    public LifecycleObserver(TagStore<T> store, ListCallback<T> callback, boolean attachOnResume) {
        // Registering in the constructor means each instance starts getting activity events as
        // soon as it is built.
        ActivityLifecycleTracker.getInstance().addListener(this);
        this.store = store;
        this.callback = callback;
        this.attachOnResume = attachOnResume;
    }

    @Override
    public void send(List<T> items) {
        // Items are only stored here; they reach the callback on the next resume or pause.
        store.addTags(items);
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        if (attachOnResume) {
            store.loadTags(callback);
        } else {
            store.loadOtherTags(callback);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (attachOnResume) {
            store.loadTags(callback);
        } else {
            store.loadOtherTags(callback);
        }
    }

    @Override
    public void onStop(Activity activity) {
    }
}
