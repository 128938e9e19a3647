/*
 * Lets the rule for spacing retries be swapped; DefaultRetryDelayPolicy is the doubling one.
 */
package ie.nordavex.extremepush.util;

public interface RetryDelayPolicy {
    /** Milliseconds to wait before retry number retryCount (0 for the first). */
    long nextDelay(Long baseDelay, int retryCount);
}
