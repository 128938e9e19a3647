/*
 * A process-wide try-lock: acquire never waits, it answers false while another upload holds it.
 */
package ie.nordavex.extremepush.util;

/**
 * Held while stored in-app data is being sent, so that only one upload runs at a time.
 */
public class SyncLock {

    private static boolean held;

    /**
     * Whoever got true must call release, also when the upload fails, or every later acquire keeps
     * returning false.
     */
    public static synchronized boolean acquire() {
        if (held) {
            return false;
        }
        held = true;
        return true;
    }

    public static synchronized void release() {
        held = false;
    }
}
