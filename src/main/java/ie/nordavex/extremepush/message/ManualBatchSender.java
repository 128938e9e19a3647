/*
 * Appends each sent batch to its TagStore and does nothing else; it neither loads from the store
 * nor listens to lifecycle events.
 */
package ie.nordavex.extremepush.message;

import java.util.List;

class ManualBatchSender<T> implements BatchSender<T> {

    private final TagStore<T> store;

    public ManualBatchSender(TagStore<T> tagStore, ListCallback<T> callback, boolean registerOnResume) {
        this.store = tagStore;
    }

    @Override
    public void send(List<T> tags) {
        store.addTags(tags);
    }
}
