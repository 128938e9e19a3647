/*
 * Keeps one process-wide list of subscribers and delivers each posted event to all of them on the
 * main thread. post may be called from any thread: it queues a task on the main looper, and that
 * task reads the list when it runs, so a subscriber added between post and delivery still gets the
 * event.
 */
package ie.nordavex.extremepush.util;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the push package's events (inbox, badge, locations) to the app's subscribers, on the
 * main thread.
 */
public class Bus {

    public interface Subscriber {
        void onEvent(Object event);
    }

    private static final Bus bus = new Bus();

    /**
     * Copy-on-write lets a subscriber register or unregister inside onEvent: the loop keeps
     * iterating the snapshot it began with.
     */
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public static Bus get() {
        return bus;
    }

    public void register(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Subscriber subscriber : subscribers) {
                    subscriber.onEvent(event);
                }
            }
        });
    }
}
