/*
 * Gives the delay for a retry by shifting the base left by the retry count.
 */
package ie.nordavex.extremepush.util;

/**
 * Doubles the delay with each retry: base, 2 × base, 4 × base...
 */
public class DefaultRetryDelayPolicy implements RetryDelayPolicy {

    @Override
    public long nextDelay(Long baseDelay, int retryCount) {
        // Base 1000, retry 3 gives 1000 << 3 = 8000; any count above 16 stays at base × 65536.
        return baseDelay << Math.min(retryCount, 16);
    }
}
