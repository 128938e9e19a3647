/*
 * Stores sent batches in a TagStore and, as an activity lifecycle listener, asks the store to load
 * its items into the callback whenever any activity starts or resumes.
 */
package ie.nordavex.extremepush.message;

import android.app.Activity;

import ie.nordavex.extremepush.util.ActivityLifecycleTracker;

import java.util.List;

class InstantBatchSender<T> implements BatchSender<T>, ActivityLifecycleTracker.ActivityLifecycleCallback {
    private final TagStore<T> store;
    private final ListCallback<T> callback;
    /**
     * True selects the store's loadTags and false its loadOtherTags, in both onStart and onResume.
     */
    private final boolean registerOnResume;

    public InstantBatchSender(TagStore<T> tagStore, ListCallback<T> callback, boolean registerOnResume) {
        // Registers with the shared tracker singleton, so lifecycle events reach this sender from
        // construction on.
        ActivityLifecycleTracker.getInstance().addListener(this);
        this.store = tagStore;
        this.callback = callback;
        this.registerOnResume = registerOnResume;
    }

    @Override
    public void onResume(Activity activity) {
        if (registerOnResume) {
            store.loadTags(callback);
        } else {
            store.loadOtherTags(callback);
        }
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
        if (registerOnResume) {
            store.loadTags(callback);
        } else {
            store.loadOtherTags(callback);
        }
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void send(List<T> tags) {
        store.addTags(tags);
    }
}
