/*
 * Carries the activity whose badge changed to the listeners on the Bus.
 */
package ie.nordavex.extremepush.data.model;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Posted on the Bus when the inbox badge changed, naming the activity that shows it; an empty
 * reference resets the badge.
 */
public class BadgeTarget {
    /**
     * Weak, so a posted event does not keep a finished activity alive. get may then return null.
     */
    public final WeakReference<Activity> activityRef;

    public BadgeTarget(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }
}
