/*
 * Holds shared static limits; only maxEntries is non-final and can be changed at runtime.
 */
package ie.nordavex.extremepush.config;

public class Limits {
    public static final Long timeoutMillis = 300000L;
    public static final Long maxAgeSeconds = 259200L;
    public static int maxEntries = 5;

}
