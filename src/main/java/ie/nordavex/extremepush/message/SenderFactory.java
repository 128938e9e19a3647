/*
 * Builds the sender for impressions or for tags. Each method creates a TagStore backed by its own
 * file in the app's files directory, capped at maxEntries, plus a callback that forwards loaded
 * items to the matching ConnectionManager queue, and then picks the BatchSender for the mode.
 */
package ie.nordavex.extremepush.message;

import ie.nordavex.extremepush.util.Logger;

import java.io.File;
import java.util.List;

class SenderFactory {
    private static final String TAG = "SenderFactory";

    public static BatchSender createImpressionSender(final ConnectionManager connectionManager, BatchSender.SendMode mode, int maxEntries) {
        TagStore<Object> tagStore = new TagStore<>(new File(connectionManager.getContext().getFilesDir(), "imps_log.txt"), maxEntries);
        ListCallback<Object> callback = new ListCallback<Object>() {
            @Override
            public void onLoaded(List<Object> items) {
                try {
                    // Null or empty loads are ignored, and any exception from queueing is caught
                    // and logged so it does not propagate out of the callback.
                    if (items != null && !items.isEmpty()) {
                        connectionManager.queueImpressions(items);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, TAG + "error sending elements");
                }
            }
        };

        switch (mode) {
            case INSTANT:
                // False makes the InstantBatchSender load with loadOtherTags; the tag sender below
                // passes true, which selects loadTags.
                return new InstantBatchSender<>(tagStore, callback, false);
            case MANUAL:
                return new ManualBatchSender<>(tagStore, callback, false);
            case VISIBILITY:
            // VISIBILITY and any other value fall through to LifecycleObserver.
            default:
                return new LifecycleObserver<>(tagStore, callback, false);
        }
    }

    public static BatchSender createTagSender(final ConnectionManager connectionManager, BatchSender.SendMode mode, int maxEntries) {
        TagStore<Object> tagStore = new TagStore<>(new File(connectionManager.getContext().getFilesDir(), "tags_log.txt"), maxEntries);
        ListCallback<Object> callback = new ListCallback<Object>() {
            @Override
            public void onLoaded(List<Object> items) {
                try {
                    if (items != null && !items.isEmpty()) {
                        connectionManager.queueTags(items);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, TAG + "error sending elements");
                }
            }
        };

        switch (mode) {
            case INSTANT:
                return new InstantBatchSender<>(tagStore, callback, true);
            case MANUAL:
                return new ManualBatchSender<>(tagStore, callback, true);
            case VISIBILITY:
            default:
                return new LifecycleObserver<>(tagStore, callback, true);
        }
    }
}
